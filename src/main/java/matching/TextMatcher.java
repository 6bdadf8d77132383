/*
 * Decides text direction from the first strong character: the loop returns 1 or 0 as soon as a
 * character's Unicode directionality is strongly left-to-right or right-to-left. Weak and neutral
 * characters, such as digits, spaces and punctuation, are skipped. The class has no state and a
 * private constructor, so the shared INSTANCE is the only object.
 */
package matching;

import text.MatchAlgorithm;

/**
 * First-strong rule: the first character with a strong direction decides; 2 when none has one.
 */
public final class TextMatcher implements MatchAlgorithm {
    public static final TextMatcher INSTANCE = new TextMatcher();

    private TextMatcher() {
    }

    @Override
    public int detect(CharSequence cs, int count) {
        // count must not exceed cs.length(), or charAt throws; a count of 0 gives 2. Example: " 12
        // abc" skips the space and digits and returns 1 at 'a'.
        for (int i = 0; i < count; i++) {
            switch (Character.getDirectionality(cs.charAt(i))) {
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                    return 1;
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                    return 0;
                default:
                    break;
            }
        }
        return 2;
    }
}
