/*
 * Expands template elements in a parsed tree and fills in expressions from a map of named values.
 * preprocess unrolls each foreach element into copies of its children, with the loop variable
 * rewritten as an indexed expression. It then unwraps or drops each if element by its evaluated
 * condition. Last, it replaces each {{...}} in contents and attribute values with the HTML-escaped
 * result of JavaCodeEvaluator. Loops go first, so conditions and references inside them already
 * name concrete items when evaluated.
 */
package org.gardaria.html;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.gardaria.utilities.StringUtilities;

public class HtmlPreprocessor
{
    public final String OPENING_DELIMETER      = "{{";
    public final String CLOSING_DELIMETER      = "}}";
    public static final String FOR_EACH_TAG        = "foreach";
    public static final String COLLECTION_ATTR_NAME = "collection";
    public static final String CONDITIONED_TAG     = "if";
    public static final String CONDITION_ATTR_NAME  = "condition";

    private final HashMap<String, Object> binding = new HashMap<>();

    private CrudeHtmlElement doc;
    private int collectionTracker = -1;

    private ArrayList<String> getTags(String crude)
    {
        Stack<Character> stack = new Stack<>();
        stack.push('>');
        stack.push('<');
        String tmpTag = "";
        ArrayList<String> tags = new ArrayList<>();

        boolean read = false;

        for ( int i = 0; i < crude.length(); i++ )
        {
            if ( read )
            {
                tmpTag = tmpTag + crude.charAt(i);
            }

            if (crude.charAt(i) == stack.lastElement())
            {
                stack.pop();
                if (!stack.isEmpty())
                {
                    read = true;
                    tmpTag = tmpTag + crude.charAt(i);
                }
                else
                {
                    tags.add(tmpTag);
                    tmpTag = "";
                    read = false;
                    stack.push('>');
                    stack.push('<');
                }
            }
        }

        return tags;
    }




    /**
     * Each while loop refetches the first match after every expansion; since expansion removes
     * that element from its parent, this is what lets the loop end.
     */
    public void preprocess(CrudeHtmlElement doc, HashMap<String, Object> binding)
    {
        this.binding.clear();
        this.binding.putAll(binding);
        this.doc = doc;

        while ( !doc.getChildrenByType(FOR_EACH_TAG).isEmpty() )
        {
            CrudeHtmlElement extendedElement = doc.getChildrenByType(FOR_EACH_TAG).get(0);
            preprocessForEachBlock(extendedElement);
        }

        while ( !doc.getChildrenByType(CONDITIONED_TAG).isEmpty() )
        {
            CrudeHtmlElement extendedElement = doc.getChildrenByType(CONDITIONED_TAG).get(0);
            preprocessConditionedBlock(extendedElement);
        }

        doc.setContent(fillRefs(doc.getContent()));
        for ( CrudeHtmlElement element : doc )
        {
            element.setContent(fillRefs(element.getContent()));

            for ( HtmlElementAttribute attribute : element.getAttributes() )
            {
                attribute.setValue(fillRefs(attribute.getValue()));
            }
        }
    }

    /**
     * Keeps the text before each reference, appends the escaped String.valueOf of its evaluated
     * code (a null result prints as null), and continues after it. Example: Hi {{name}}! with name
     * evaluating to A&B gives Hi A&amp;B!.
     */
    private String fillRefs(String text)
    {
        String filled = "";
        String ref = findNextRef(text);

        while ( ref != null )
        {
            int start = text.indexOf(ref);
            String code = ref.substring(OPENING_DELIMETER.length(), ref.length() - CLOSING_DELIMETER.length());
            Object value = JavaCodeEvaluator.getInstance().evaluate(code, binding, false);
            filled = filled + text.substring(0, start) + escape(String.valueOf(value));
            text = text.substring(start + ref.length());
            ref = findNextRef(text);
        }

        return filled + text;
    }

    private static String escape(String value)
    {
        // & goes first so the & of the other entities is not escaped again.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    /**
     * Only the first }} in the whole text is considered; null when either delimiter is missing or
     * that }} comes first.
     */
    public static String findNextRef(String text)
    {
        int start = text.indexOf("{{");

        if ( start >= 0)
        {
            int end = text.indexOf("}}");

            if ( end > start )
            {
                return text.substring(start, end + 2);
            }
        }

        return null;
    }

    private void preprocessConditionedBlock(CrudeHtmlElement element)
    {
        String conditionAttr = element.getAttr(CONDITION_ATTR_NAME);

        // The result must be a Boolean; null fails on unboxing, and any other type fails on the
        // cast.
        boolean condition = (Boolean) JavaCodeEvaluator.getInstance().evaluate(conditionAttr, binding, false);

        CrudeHtmlElement parent = element.getParent();

        if ( condition ) {
            int index = parent.getChildren().indexOf(element);

            // Loose text becomes a generic child at 0 so it survives when the if element is
            // removed.
            if ( !element.getContent().isEmpty() )
            {
                element.insertChild(new CrudeHtmlElement(element.getContent(), "generic"), 0);
            }

            // Children go in before the element, which is then dropped: [A, if(B,C), D] becomes
            // [A,B,C,if,D], then [A,B,C,D]. A false condition drops the whole subtree.
            parent.getChildren().addAll(index, element.getChildren());
            element.getChildren().forEach(child -> child.setParent(parent));
        }

        parent.removeChild(element);
    }

    private void preprocessForEachBlock(CrudeHtmlElement element)
    {
        String attr = StringUtilities.removeUnprintableChars(element.getAttr(COLLECTION_ATTR_NAME));

        // The attribute has the form variable:collection and must contain a colon, or substring
        // throws.
        String iterableRef = attr.substring(0, attr.indexOf(":"));
        String collectionRef = attr.substring(attr.indexOf(":") + 1, attr.length());

        Object iterable = JavaCodeEvaluator.getInstance().evaluate(collectionRef, binding, false);

        if ( iterable == null )
        {
            element.getParent().removeChild(element);
            return;
        }

        // Only arrays, Lists and Sets give a length; any other value leaves 0, so the element is
        // replaced by nothing.
        int length = 0;

        if (iterable.getClass().isArray())
        {
            length = Array.getLength(iterable);
        }
        else if ( iterable instanceof List<?> list)
        {
            length = list.size();
        }
        else if ( iterable instanceof Set<?> set)
        {
            length = set.size();
        }

        CrudeHtmlElement[] elements = new CrudeHtmlElement[length];
        // Matches the variable only as a whole identifier, so for item, items and $item are
        // untouched.
        String iterablePattern = "(?<![\\w$])" + Pattern.quote(iterableRef) + "(?![\\w$])";

        if ( !element.getContent().isEmpty() )
        {
            element.insertChild(new CrudeHtmlElement(element.getContent(), "generic"), 0);
        }

        // Rewriting is textual, before any evaluation: with item:items over a List, {{item.name}}
        // #$index$ in copy 1 becomes {{items.get(1).name}} #1. quoteReplacement keeps $ and \ in
        // ref literal for replaceAll.
        for ( int i = 0; i < length; i++ )
        {
            elements[i] = element.copy();

            String ref = collectionRef;

            if ( iterable.getClass().isArray())
            {
                ref = ref + "[" + i + "]";
            }
            else
            {
                ref = ref + (iterable instanceof Set<?> ? ".toArray()[" + i + "]" : ".get(" + i + ")");
            }

            ref = Matcher.quoteReplacement(ref);

            for ( CrudeHtmlElement child : elements[i] )
            {
                child.setContent(child.getContent().replaceAll(iterablePattern, ref).replace("$index$", "" + i));

                for ( HtmlElementAttribute attribute : child.getAttributes() )
                {
                    attribute.setValue(attribute.getValue().replaceAll(iterablePattern, ref).replace("$index$", "" + i));
                }
            }
        }

        // Copy 0's children come first, then copy 1's, and so on; replaceChild then splices them
        // into the parent where the foreach stood.
        element.getChildren().clear();


        for ( CrudeHtmlElement generated : elements )
        {
            for ( CrudeHtmlElement child : generated.getChildren() )
            {
                element.addChild(child);
            }
        }


        element.getParent().replaceChild(
                element,
                element.getChildren().toArray(new CrudeHtmlElement[0]));
    }


}
