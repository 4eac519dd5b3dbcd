/*
 * Splits HTML text into a tree of CrudeHtmlElement nodes. getRootElements finds each top-level
 * element by counting tag depth, has it deserialize its raw text, and cuts that text out of what
 * remains. parse recurses into each element's inner content, attaching the found elements as
 * children. Any double quote toggles a flag, so '<' and '>' between quotes don't count as tag
 * delimiters.
 */
package org.gardaria.html;

import java.util.ArrayList;

import org.gardaria.utilities.StringUtilities;

public class ExtendedHtmlParser
{
    /**
     * Each pass takes the first element, from its opening tag to the closing tag that brings the
     * depth back to zero, then removes its text and starts over. The loop stops once a pass finds
     * no opening tag, so text outside elements is never returned.
     */
    public static ArrayList<CrudeHtmlElement> getRootElements(String document)
    {
        ArrayList<CrudeHtmlElement> elements = new ArrayList<>();

        String meta = document;

        while ((meta.length() > 0) )
        {
            String tmpTag = "";

            boolean read = false;

            String openingTag = null;
            String content    = "";
            int finish        = 0;

            boolean insideStringLiteral = false;

            for (int i = 0; i < meta.length(); i++)
            {
                char c = meta.charAt(i);

                if (c == '\"')
                {
                    insideStringLiteral = !insideStringLiteral;
                }

                // Collection starts after the opening tag's '>', because openingTag is still null
                // while that '>' is read.
                if ( openingTag != null )
                {
                    content = content + c;
                }

                if ( c == '<' )
                {
                    if ( !insideStringLiteral )
                    {
                        read = true;
                    }
                }

                if ( read )
                {
                    tmpTag = tmpTag + c;
                }

                if ( read )
                {
                    if ( c == '>' )
                    {
                        if ( !insideStringLiteral )
                        {
                            String tag = tmpTag;
                            if (tag.startsWith("</"))
                            {
                                // finish is the open-tag depth: the first opening tag sets 1,
                                // nested non-self-closing tags raise it, and closing tags lower
                                // it. Reaching 0 means the root's closing tag has just been
                                // appended; <a><b></b></a> goes 1, 2, 1, 0.
                                finish--;

                                if (finish != 0)
                                {
                                    tmpTag = "";
                                    read = false;
                                    continue;
                                }
                                else
                                {
                                    break;
                                }
                            }
                            else
                            {
                                if (openingTag != null)
                                {
                                    if (!tag.contains("/>"))
                                    {
                                        finish++;    // nested element.
                                    }
                                    tmpTag = "";
                                    read = false;
                                    continue;
                                }


                                openingTag = tag;
                                finish++;

                                if (tag.contains("/>"))
                                {
                                    break;
                                }
                            }
                            tmpTag = "";
                            read = false;
                        }
                    }
                }
            }

            if (openingTag == null)
            {
                break;
            }
            else
            {
                CrudeHtmlElement element = new CrudeHtmlElement();
                element.setRawContent(openingTag + content);
                element.deserialize();
                elements.add(element);
                int index = meta.indexOf(element.getRawContent());
                // The raw text is one contiguous run of meta, so indexOf finds it, and its first
                // occurrence is cut out.
                meta = meta.substring(0,index) + meta.substring(index + element.getRawContent().length());
            }
        }

        return elements;
    }

    /**
     * When no element is found, the text becomes plain content. Otherwise, each element's raw text
     * goes to StringUtilities.replaceFirst with an empty replacement. The element's content is
     * then parsed recursively into its children. What remains of the text, trimmed, becomes the
     * root's content.
     */
    public void parse(String document, CrudeHtmlElement root)
    {
        ArrayList<CrudeHtmlElement> rootElements = getRootElements(document);

        if ( rootElements.isEmpty() )
        {
            root.setContent(document);
            return;
        }

        root.setContent("");
        root.setRawContent("");

        for ( CrudeHtmlElement element : rootElements )
        {
            document = StringUtilities.replaceFirst(document, element.getRawContent(), "");
            root.addChild(element);
            parse(element.getContent(), element);
        }
        root.setContent(document.trim());
    }
}
