/*
 * Checks that a template, parsed into an element tree and filled from a binding map, expands
 * foreach blocks, drops false if blocks, escapes inserted values and evaluates Java expressions.
 * fill parses first and then preprocesses, both on one blank root.
 */
package org.gardaria.html;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

public class HtmlPreprocessorTest
{
    private static String fill(String template, HashMap<String, Object> binding)
    {
        CrudeHtmlElement root = new CrudeHtmlElement("", "generic");
        new ExtendedHtmlParser().parse(template, root);
        new HtmlPreprocessor().preprocess(root, binding);
        // Every run of whitespace becomes one space, so the expected strings start and end with a
        // space.
        return root.toString().replaceAll("\\s+", " ");
    }

    private static HashMap<String, Object> items(Object... items)
    {
        HashMap<String, Object> binding = new HashMap<>();
        binding.put("$items$", new ArrayList<>(List.of(items)));
        return binding;
    }

    @Test
    public void fillsTheTemplate()
    {
        // The name before the colon is the loop variable and the one after it is the collection;
        // $index$ counts from 0, giving c0, c1 and c2.
        String template = "<ul><foreach collection=\"$item$:$items$\"><li class=\"c$index$\">{{$item$}}</li></foreach></ul>"
                + "<if condition=\"$items$.size() > 2\"><p>many</p></if>";

        assertEquals(" <ul > <li class=\"c0\" > a </li> <li class=\"c1\" > b </li> <li class=\"c2\" > c </li> </ul> <p > many </p> ",
                fill(template, items("a", "b", "c")));
        // With two items size() > 2 is false, so the paragraph is dropped.
        assertFalse(fill(template, items("a", "b")).contains("many"));

        // An inserted value is escaped and not expanded again, so its {{1}} stays as text.
        assertEquals(" &lt;b&gt;{{1}}&lt;/b&gt; ", fill("{{$items$.get(0)}}", items("<b>{{1}}</b>")));
        assertEquals(" <p > Hello <b > world </b> , you </p> ", fill("<p>Hello <b>world</b><if condition=\"true\">, you</if></p>", items()));
        HashMap<String, Object> set = new HashMap<>();
        set.put("$s$", new LinkedHashSet<>(List.of("x", "y")));
        // Any loop variable name works, and a set is walked in its own order, here insertion
        // order, x then y.
        assertEquals(" x in y in ", fill("<foreach collection=\"n:$s$\">{{n}} in </foreach>", set));
    }

    @Test
    public void evaluatesOverTheBinding()
    {
        HashMap<String, Object> binding = new HashMap<>();
        binding.put("$number$", 3);
        // 3 % 2 == 0 is false and 4 % 2 == 0 is true, taking $number$ from the map.
        assertEquals(false, JavaCodeEvaluator.getInstance().evaluate("$number$%2 == 0", binding, true));
        binding.put("$number$", 4);
        assertEquals(true, JavaCodeEvaluator.getInstance().evaluate("$number$%2 == 0", binding, false));

        // A malformed expression throws, and the message carries the expression's text.
        Exception e = assertThrows(RuntimeException.class, () -> JavaCodeEvaluator.getInstance().evaluate("$number$ +", binding, false));
        assertTrue(e.getMessage().contains("$number$ +"));
    }

    @Test
    public void foreachOverAnArrayFillsAttributes()
    {
        HashMap<String, Object> binding = new HashMap<>();
        // An array serves as a collection, and attributes are evaluated too: 7 * 2 gives title 14.
        binding.put("$x$", new Integer[] { 7, 8 });
        assertEquals(" <em title=\"14\" > 7 </em> <em title=\"16\" > 8 </em> ",
                fill("<foreach collection=\"$v$:$x$\"><em title=\"{{$v$ * 2}}\">{{$v$}}</em></foreach>", binding));
    }

    @Test
    public void nestedIfAndNullCollection()
    {
        HashMap<String, Object> binding = items("a");
        // A null collection writes nothing, as does the if whose condition is false.
        binding.put("$none$", null);
        assertEquals(" <b > yes </b> ",
                fill("<if condition=\"true\"><if condition=\"$items$.size() == 1\"><b>yes</b></if><if condition=\"false\"><i>no</i></if></if>"
                        + "<foreach collection=\"$n$:$none$\"><i>{{$n$}}</i></foreach>", binding));
    }
}
