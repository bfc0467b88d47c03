/*
 * A last-in first-out stack of ints on an array that doubles when a push finds it full; top is the
 * newest element's index, or -1 when empty.
 */
package sam.util;

public class S // ... doubles in size when full
{
    private int[]
        data;

    private int
        top,

        capacity;

    public S(int capacity)
    {
        this.capacity = capacity;

        top = -1;

        data = new int[capacity];
    }

    public void clear()
    {
        top = -1;
    }

    public int peek()
    {
        // Both peek and pop return -1 on an empty stack.
        if( top == -1 )
            return -1;

        else
            return data[top];
    }

    public int pop()
    {
        if( top == -1 )
            
            return -1;
        
        else
        {
            top--;
            
            return data[top+1];
        }
    }

    public void push(int n)
    {
        // Full means top is capacity-1; the elements are copied into an array twice as large
        // first, so capacity 10 becomes 20 on the eleventh push, and the starting capacity must be
        // at least 1.
        if( top == capacity-1 )
        {
            int
                c = 2*capacity;

            int[]
                newData = new int[2*capacity];

            for(int i=0; i<capacity; i++)

                newData[i] = data[i];

            capacity = c;

            data = newData;

            data[++top] = n;
        }
        else
            data[++top] = n;
    }

    public int size()
    {
        return top+1;
    }

    public boolean isEmpty()
    {
        return top == -1;
    }

    public static void main(String[] arg)
    {
        S s = new S(10);

        // 999 pushes double capacity 10 seven times, to 1280, and print 999.
        for(int i=1; i<1000; i++)
        {
            s.push(i);
        }

        System.out.println(s.size());
    }

    public void show() {
        System.out.print("<");
        for(int i=0; i<=top; i++) {
            System.out.print( data[i]+" " );
        }
        System.out.println(">");
    }
}
