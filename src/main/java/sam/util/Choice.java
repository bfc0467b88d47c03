/*
 * A singly linked node pairing an integer index with a factual flag.
 */
package sam.util;

public
class Choice
{
    public int
        index;

    public boolean
        factual;

    public Choice
        next;

    public Choice(int index, boolean factual)
    {
        this.index = index;

        this.next = null;

        this.factual = factual;
    }
}
