/*
 * Lists the two border shapes, rounded and rectangular.
 */
package org.gardaria.svg;

public enum SVG_BORDER
{
    ROUND, RECTANGULAR;
}
