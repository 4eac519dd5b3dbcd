/*
 * Holds one attribute as a name that cannot change and a value that can. cpy returns a new object
 * with the same name and value strings, so setting the copy's value leaves the original unchanged.
 */
package org.gardaria.html;

public class HtmlElementAttribute
{
    private final String name;
    private String value;

    public HtmlElementAttribute(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public HtmlElementAttribute cpy()
    {
        return new HtmlElementAttribute(name, value);
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }
}
