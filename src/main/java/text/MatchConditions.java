/*
 * The DEFAULT pair asks TextMatcher.INSTANCE first and returns its constant only when the matcher
 * is undecided. The ALWAYS pair has no matcher, so matches returns the constant once the input
 * passes validation.
 */
package text;

import matching.TextMatcher;

/**
 * Condiciones con respuesta constante, con y sin algoritmo de coincidencia.
 */
public abstract class MatchConditions {

    public final static ConstantMatchCondition DEFAULT_FALSE = new ConstantMatchCondition(TextMatcher.INSTANCE, false);
    public final static ConstantMatchCondition DEFAULT_TRUE = new ConstantMatchCondition(TextMatcher.INSTANCE, true);
    
    public final static ConstantMatchCondition ALWAYS_FALSE = new ConstantMatchCondition(null, false);
    public final static ConstantMatchCondition ALWAYS_TRUE = new ConstantMatchCondition(null, true);

}
