/*
 * Compiles and runs a Java expression with Janino and returns its value, or throws
 * IllegalArgumentException if it fails to compile or run. Each binding key becomes a parameter
 * that holds its value. A new evaluator is built on every call, so nothing compiled is reused.
 */
package org.gardaria.html;

import java.util.HashMap;

import org.codehaus.janino.ExpressionEvaluator;

/**
 * Evaluates a Java expression in which each key of the binding stands for its value.
 */
public class JavaCodeEvaluator
{
    private static final JavaCodeEvaluator INSTANCE = new JavaCodeEvaluator();

    public static JavaCodeEvaluator getInstance()
    {
        return INSTANCE;
    }

    public Object evaluate(String code, HashMap<String, Object> binding, boolean verbose)
    {
        // The names array fixes one order that the types and values arrays follow, which keeps
        // each parameter matched to its value.
        String[] names = binding.keySet().toArray(new String[0]);
        Class<?>[] types = new Class<?>[names.length];
        Object[] values = new Object[names.length];

        for ( int i = 0; i < names.length; i++ )
        {
            values[i] = binding.get(names[i]);
            // A parameter's type is the runtime class of its value, so an Integer value gives an
            // Integer parameter. A null value is given the type Object.
            types[i] = values[i] == null ? Object.class : values[i].getClass();
        }

        Object result;
        try
        {
            ExpressionEvaluator evaluator = new ExpressionEvaluator();
            evaluator.setParameters(names, types);
            evaluator.cook(code);
            result = evaluator.evaluate(values);
        }
        catch ( Exception e )
        {
            // The code text is put into the message, and the cause is kept.
            throw new IllegalArgumentException("Cannot evaluate " + code, e);
        }

        if ( verbose )
        {
            System.out.println(code + " -> " + result);
        }
        return result;
    }
}
