package text;

import matching.TextMatcher;

public abstract class MatchCondition {
    
    public final Object matcher;
    
    public MatchCondition(TextMatcher matcher) {
        this.matcher = matcher;
    }
    
    /**
     * position may equal sbuf.length(). A null text or a position outside 0..length throws
     * IllegalArgumentException.
     */
    public final boolean matches(CharSequence sbuf, int position) {
        if (sbuf == null || position < 0 || sbuf.length() - position < 0)
            throw new IllegalArgumentException();
        else {
            if (matcher == null)
                return check();
            else {
                // matcher must be a MatchAlgorithm at runtime. 0 means match, 1 means no match,
                // and anything else falls back to check().
                switch (((MatchAlgorithm) matcher).detect(sbuf, position)) {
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
