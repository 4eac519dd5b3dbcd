/*
 * Lists every element below a start element, one per next() call, without recursion, by keeping a
 * stack of elements not yet returned. The constructor seeds the stack with the start element's
 * children, and each next() pops one element and pushes its children. Calling next() when
 * hasNext() is false makes the stack's pop throw EmptyStackException.
 */
package org.gardaria.html;

import java.util.Iterator;
import java.util.Stack;

/**
 * Walks every descendant of an element, depth first in document order, not the element itself.
 */
public class CrudeHtmlElementIterator implements Iterator<CrudeHtmlElement>
{
    private final Stack<CrudeHtmlElement> pending = new Stack<>();

    public CrudeHtmlElementIterator(CrudeHtmlElement element)
    {
        pushChildren(element);
    }

    private void pushChildren(CrudeHtmlElement element)
    {
        // Children are pushed last to first so that the first child ends up on top and is popped
        // first.
        for ( int i = element.getChildren().size() - 1; i >= 0; i-- )
        {
            pending.push(element.getChildren().get(i));
        }
    }

    public boolean hasNext()
    {
        return !pending.isEmpty();
    }

    public CrudeHtmlElement next()
    {
        CrudeHtmlElement next = pending.pop();
        // Pushing the popped element's children now means they come out before its later siblings.
        pushChildren(next);
        return next;
    }
}
