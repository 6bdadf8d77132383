/*
 * Match condition whose fallback check returns the value given at construction, whatever the text.
 */
package text;

import matching.TextMatcher;

public final class ConstantMatchCondition extends MatchCondition {
    
    public final boolean value;
    
    public ConstantMatchCondition(TextMatcher matcher, boolean value) {
        super(matcher);
        this.value = value;
    }
    
    @Override
    public boolean check() {
        return value;
    }

}
