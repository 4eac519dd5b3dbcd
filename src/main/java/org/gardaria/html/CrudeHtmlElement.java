/*
 * Holds one node of a loosely parsed HTML tree: a tag type, attributes whose values keep their
 * double quotes, the text between its tags, and ordered children that point back to their parent.
 * deserialize fills the type, attributes and content from rawContent, which must be set first. The
 * content it leaves still holds any nested markup, which ExtendedHtmlParser later splits into
 * children. copy, insertChild and replaceChild let HtmlPreprocessor clone and splice subtrees, and
 * toString writes the tree back out.
 */
package org.gardaria.html;

import java.util.ArrayList;
import java.util.Iterator;

import org.gardaria.utilities.StringUtilities;

public class CrudeHtmlElement implements Iterable<CrudeHtmlElement>
{
    private String content;
    private String type;
    private CrudeHtmlElement parent;
    private final ArrayList<CrudeHtmlElement> children = new ArrayList<>();
    private final ArrayList<HtmlElementAttribute> attributes = new ArrayList<>();
    /**
     * Full source text from opening through closing tag; deserialize reads it, and copy does not
     * carry it over.
     */
    private String rawContent;

    public CrudeHtmlElement(String content, String type)
    {
        this.content = content;
        this.type = type;
    }

    public CrudeHtmlElement()
    {

    }

    /**
     * Deep copy: each attribute goes through cpy and each child through its own copy, re-parented
     * to the clone; the clone itself has no parent and no rawContent.
     */
    public CrudeHtmlElement copy()
    {
        CrudeHtmlElement clone = new CrudeHtmlElement(content, type);

        for ( HtmlElementAttribute attr : attributes )
        {
            clone.addAttribute(attr.cpy());
        }

        for ( CrudeHtmlElement child : children )
        {
            clone.addChild(child.copy());
        }

        return clone;
    }

    /**
     * Appends in argument order and points each element's parent here; the element is not removed
     * from the list of any previous parent.
     */
    public void addChild(CrudeHtmlElement... elements)
    {
        for ( CrudeHtmlElement element : elements )
        {
            children.add(element);
            element.setParent(this);
        }
    }

    /**
     * Starting one before the child's old slot makes the first replacement land where the child
     * was, with the rest following in order. Example: [A,B,C], replacing B with X,Y: index 0, B
     * removed gives [A,C], then X at 1 and Y at 2 give [A,X,Y,C]. An absent child starts at -2,
     * and insertChild clamps the first insert to 0.
     */
    public void replaceChild(CrudeHtmlElement child, CrudeHtmlElement... replacements)
    {
        int index = children.indexOf(child) - 1;
        removeChild(child);
        for ( CrudeHtmlElement element : replacements )
        {
            index++;
            insertChild(element, index);
        }
    }

    /**
     * Out-of-range indices don't throw: negatives become 0 and anything past the end appends.
     */
    public void insertChild(CrudeHtmlElement child, int index)
    {
        index = Math.max(0, index);
        if ( index > children.size() )
        {
            children.add(child);
        }
        else
        {
            children.add(index, child);
        }
        child.setParent(this);
    }

    public void removeChild(CrudeHtmlElement child)
    {
        children.remove(child);
        child.setParent(null);
    }

    public void addAttribute(HtmlElementAttribute attr)
    {
        attributes.add(attr);
    }

    /**
     * Stored values keep their quotes, so the first and last characters are dropped: a stored "x"
     * returns x. The first matching name wins, and null means no match.
     */
    public String getAttr(String key)
    {
        for ( HtmlElementAttribute attr : attributes )
        {
            if ( attr.getName().equals(key))
            {
                return attr.getValue().substring(1,attr.getValue().length() - 1);
            }
        }
        return null;
    }

    public ArrayList<CrudeHtmlElement> getChildrenByType(String type)
    {
        ArrayList<CrudeHtmlElement> children = new ArrayList<>();

        for ( CrudeHtmlElement child : this )
        {
            if ( child.getType().contentEquals(type) )
            {
                children.add(child);
            }
        }

        return children;
    }

    public String getRawContent()
    {
        return rawContent;
    }

    public void setRawContent(String rawContent)
    {
        this.rawContent = rawContent;
    }

    /**
     * One loop scans forward for the first '>' outside double quotes, which ends the opening tag,
     * and backward from the end for the last '<', which starts the closing tag. finished counts
     * both finds down, and a self-closing tag counts twice. Example: <p a="x">hi</p> gives
     * contentStart 9, contentEnd 11 and content hi.
     */
    public void deserialize()
    {
        String openingTag = null;
        String closingTag = null;
        int contentStart = -1;
        int contentEnd = -1;
        int finished = 2;
        int length = rawContent.length()-1;

        boolean insideStringLiteral = false;
        for ( int i = 0; i < rawContent.length(); i++ )
        {
            char current = rawContent.charAt(i);

            if ( current == '\"' )
            {
                insideStringLiteral = !insideStringLiteral;
            }

            if ( openingTag == null )
            {
                if ( rawContent.charAt(i) == '>' )
                {
                    if ( !insideStringLiteral )
                    {
                        openingTag = rawContent.substring(0, i + 1);
                        contentStart = i + 1;
                        finished--;

                        if ( openingTag.endsWith("/>") )
                        {
                            finished--;
                        }
                    }
                }
            }

            if ( closingTag == null )
            {
                if ( rawContent.charAt(length - i) == '<' )
                {
                    if ( !insideStringLiteral )
                    {
                        closingTag = rawContent.substring(length - i);
                        contentEnd = length - i;
                        finished--;
                    }
                }
            }

            if ( finished == 0 )
            {
                break;
            }
        }

        String strippedTag = StringUtilities.replaceUnprintableChars(removeTagDelimeter(openingTag), " ");

        // The type is the first non-empty space-separated token, so leading spaces inside the tag
        // are skipped.
        String[] tokens = strippedTag.split(" ");

        for ( String token : tokens )
        {
            if ( !token.equals("") )
            {
                type = token;
                break;
            }
        }

        attributes.clear();
        attributes.addAll(extractAttributes(strippedTag));
        // contentEnd can stay -1 or fall before contentStart, as with a self-closing tag whose
        // only '<' is at index 0; max then yields empty content instead of an invalid range.
        setContent(rawContent.substring(contentStart, Math.max(contentStart, contentEnd)));
    }

    /**
     * Drops the leading '<' and the trailing '/>' or '>': <br/> gives br, and <p a="x"> gives p
     * a="x".
     */
    public static String removeTagDelimeter(String tag)
    {
        int length = tag.length();

        return tag.substring(1, tag.endsWith("/>") ? length - 2 : length - 1);
    }

    /**
     * Reads pairs left to right. The name is the last space-separated word before each '=', the
     * value runs from the next double quote through the one after it with quotes kept, and
     * scanning resumes past that quote. It stops at the first '=' without a quote pair after it,
     * or at an '=' at position 0.
     */
    private ArrayList<HtmlElementAttribute> extractAttributes(String openingTag)
    {
        String metaString = openingTag;

        ArrayList<HtmlElementAttribute> attributes = new ArrayList<>();

        // Finds the first occurence of the equals sign in the initial meta string.
        int index = metaString.indexOf("=");

        while (index  > 0)
        {
            String[] left = metaString.substring(0, index).split(" ");

            String rightpart = metaString.substring(index + 1);

            String right = null;

            int start = rightpart.indexOf("\"");
            int end   = -1;

            for (int i = start + 1; i < rightpart.length(); i++)
            {
                if (rightpart.charAt(i) == '\"')
                {
                    end = i;
                    break;
                }
            }

            if (end > start)
            {
                right = rightpart.substring(start, end + 1);
                attributes.add(new HtmlElementAttribute(left[left.length - 1], right));
                metaString = rightpart.substring(end + 1);
                index = metaString.indexOf("=");
            }
            else
            {
                break;
            }
        }
        return attributes;
    }

    public ArrayList<HtmlElementAttribute> getAttributes()
    {
        return attributes;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    /**
     * Returns the live list; HtmlPreprocessor splices and clears children through it.
     */
    public ArrayList<CrudeHtmlElement> getChildren()
    {
        return children;
    }

    public CrudeHtmlElement getParent()
    {
        return parent;
    }

    public void setParent(CrudeHtmlElement parent)
    {
        this.parent = parent;
    }

    /**
     * Each attribute is written as a leading space plus name=value, with the value's stored
     * quotes.
     */
    public String writeAttribs()
    {
        String attributes = "";
        for ( HtmlElementAttribute attr : this.attributes )
        {
            attributes += String.format(" %s=%s", attr.getName(), attr.getValue());
        }
        return attributes;
    }

    String getOpeningTag()
    {
        return type.equals("generic") ? "" : String.format("<%s %s >", type, writeAttribs());
    }

    String getClosingTag()
    {
        return type.equals("generic") ? "" : String.format("</%s>", type);
    }

    /**
     * Writes the opening tag, the content on its own tab-indented line, each child's text followed
     * by a line separator, then the closing tag. Elements typed generic print no tags.
     */
    public String toString()
    {
        String children_content = "";
        for ( CrudeHtmlElement child : children )
        {
            children_content += child.toString() + System.lineSeparator();
        }

        String result = getOpeningTag() + System.lineSeparator() + "\t" + content + System.lineSeparator() + children_content + getClosingTag();
        return result;
    }

    public Iterator<CrudeHtmlElement> iterator()
    {
        return new CrudeHtmlElementIterator(this);
    }
}
