/*
 * Base for text conditions. matches validates its input and lets an optional matcher decide. It
 * falls back to the subclass's check() when there is no matcher or the matcher's result is
 * undecided.
 */
package text;

import matching.TextMatcher;

public abstract class MatchCondition {
    
    public final Object matcher;
    
    public MatchCondition(TextMatcher matcher) {
        this.matcher = matcher;
    }
    
    /**
     * count may equal text.length(). A null text or a count outside 0..length throws
     * IllegalArgumentException.
     */
    public final boolean matches(CharSequence text, int count) {
        // For a text of length 5, count 5 passes, while count 6 gives 5 - 6 < 0 and throws.
        if (text == null || count < 0 || text.length() - count < 0)
            throw new IllegalArgumentException();
        else {
            if (matcher == null)
                return check();
            else {
                // The stored matcher must also implement MatchAlgorithm, or this cast throws
                // ClassCastException.
                switch (((MatchAlgorithm) matcher).detect(text, count)) {
                    case 0:
                        return true;
                    case 1:
                        return false;
                    default:
                        return check();
                }
            }
        }
    }
    
    public abstract boolean check();

}
