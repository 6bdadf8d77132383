/*
 * Holds a set of text layout settings: a paint, a text direction, a break strategy and a
 * hyphenation frequency. Equality, hashing and the string form each read only the paint properties
 * that the running SDK exposes, so results can differ between API levels. It can be built from
 * separate values or copied from a PrecomputedText.Params.
 */
package text;

import android.os.Build;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.core.util.ObjectsCompat;

public final class TextLayoutParams {
    /**
     * Stored by reference, so later changes to this paint change what equals, hashCode and
     * toString report.
     */
    public final TextPaint paint;
    /**
     * Compared by identity in equals, so two distinct heuristic objects count as different.
     */
    public final TextDirectionHeuristic direction;
    public final int breakStrategy;
    public final int hyphenationFrequency;

    public TextLayoutParams(TextPaint paint, TextDirectionHeuristic direction, int breakStrategy, int hyphenationFrequency) {
        // On API 29 and up, the values are also passed through PrecomputedText.Params.Builder
        // before being stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            new PrecomputedText.Params.Builder(paint)
                    .setBreakStrategy(breakStrategy)
                    .setHyphenationFrequency(hyphenationFrequency)
                    .setTextDirection(direction)
                    .build();
        }
        this.paint = paint;
        this.direction = direction;
        this.breakStrategy = breakStrategy;
        this.hyphenationFrequency = hyphenationFrequency;
    }
    
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TextLayoutParams)) {
            return false;
        }
        TextLayoutParams other = (TextLayoutParams) o;
        // Read once, so every version check in this comparison uses the same level.
        final int sdk = Build.VERSION.SDK_INT;
        // Any single difference makes this true. Break strategy and hyphenation only count from M;
        // letter spacing, font feature settings and elegant height only from Lollipop.
        boolean differs =
                (sdk >= Build.VERSION_CODES.M
                        && (breakStrategy != other.breakStrategy
                                || hyphenationFrequency != other.hyphenationFrequency))
                        || paint.getTextSize() != other.paint.getTextSize()
                        || paint.getTextScaleX() != other.paint.getTextScaleX()
                        || paint.getTextSkewX() != other.paint.getTextSkewX()
                        || (sdk >= Build.VERSION_CODES.LOLLIPOP
                                && (paint.getLetterSpacing() != other.paint.getLetterSpacing()
                                        || paint.isElegantTextHeight() != other.paint.isElegantTextHeight()
                                        || !TextUtils.equals(
                                                paint.getFontFeatureSettings(),
                                                other.paint.getFontFeatureSettings())))
                        || paint.getFlags() != other.paint.getFlags();
        // From API 24, whole locale lists are compared with ObjectsCompat.equals, which treats two
        // nulls as equal; earlier levels compare the single text locale.
        if (sdk >= Build.VERSION_CODES.N) {
            differs =
                    differs
                            || !ObjectsCompat.equals(
                                    other.paint.getTextLocales(), paint.getTextLocales());
        } else {
            differs = differs || !paint.getTextLocale().equals(other.paint.getTextLocale());
        }
        // Typefaces match when both are null or when equals holds; a null on only one side counts
        // as a difference.
        differs =
                differs
                        || (paint.getTypeface() == null
                                ? other.paint.getTypeface() != null
                                : !paint.getTypeface().equals(other.paint.getTypeface()));
        // Example on API 22: two params that differ only in breakStrategy pass, because the M
        // check is skipped, and they are equal if both hold the same direction object.
        return !differs
                && direction == other.direction;
    }
    
    @Override
    public int hashCode() {
        final int sdk = Build.VERSION.SDK_INT;
        // Three field sets by level: API 24 and up hash the locale list, 21 to 23 hash the single
        // locale, and below 21 letter spacing and elegant height are left out. Font feature
        // settings are never hashed, while break strategy and hyphenation are hashed at every
        // level.
        if (sdk >= Build.VERSION_CODES.N) {
            return ObjectsCompat.hash(
                paint.getTextSize(),
                paint.getTextScaleX(),
                paint.getTextSkewX(),
                paint.getLetterSpacing(),
                paint.getFlags(),
                paint.getTextLocales(),
                paint.getTypeface(),
                paint.isElegantTextHeight(),
                direction,
                breakStrategy,
                hyphenationFrequency);
        } else if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
            return ObjectsCompat.hash(
                paint.getTextSize(),
                paint.getTextScaleX(),
                paint.getTextSkewX(),
                paint.getLetterSpacing(),
                paint.getFlags(),
                paint.getTextLocale(),
                paint.getTypeface(),
                paint.isElegantTextHeight(),
                direction,
                breakStrategy,
                hyphenationFrequency);
        } else {
            return ObjectsCompat.hash(
                paint.getTextSize(),
                paint.getTextScaleX(),
                paint.getTextSkewX(),
                paint.getFlags(),
                paint.getTextLocale(),
                paint.getTypeface(),
                direction,
                breakStrategy,
                hyphenationFrequency);
        }
    }
    
    @Override
    public String toString() {
        // Produces brace-enclosed name=value pairs separated by commas; for example, a text size
        // of 14 prints as textSize=14.0.
        StringBuilder b = new StringBuilder();
        b.append("{");
        b.append("textSize=" + paint.getTextSize());
        b.append(", textScaleX=" + paint.getTextScaleX());
        b.append(", textSkewX=" + paint.getTextSkewX());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            b.append(", letterSpacing=" + paint.getLetterSpacing());
            b.append(", elegantTextHeight=" + paint.isElegantTextHeight());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Locale lists are printed under the same textLocale name as a single locale.
            b.append(", textLocale=" + paint.getTextLocales());
        } else {
            b.append(", textLocale=" + paint.getTextLocale());
        }
        b.append(", typeface=" + paint.getTypeface());
        // Font variation settings appear only from API 26, and equals and hashCode do not read
        // them.
        if (Build.VERSION.SDK_INT >= 26) {
            b.append(", variationSettings=" + paint.getFontVariationSettings());
        }
        b.append(", textDir=" + direction);
        b.append(", breakStrategy=" + breakStrategy);
        b.append(", hyphenationFrequency=" + hyphenationFrequency);
        b.append("}");
        return b.toString();
    }

    /**
     * Copies the four values straight from the platform params, without the version checks of the
     * other constructor; PrecomputedText.Params exists only from API 28, so callers must run
     * there.
     */
    public TextLayoutParams(PrecomputedText.Params params) {
        paint = params.getTextPaint();
        direction = params.getTextDirection();
        breakStrategy = params.getBreakStrategy();
        hyphenationFrequency = params.getHyphenationFrequency();
    }

}
