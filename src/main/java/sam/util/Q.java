/*
 * A first-in first-out queue of ints in a circular array, with front and rear marking the oldest
 * and newest slots, both inclusive; when add finds it full, it copies the contents in order into
 * an array twice as large.
 */
package sam.util;

public class Q // ... doubles in size when full
{
    private int[]
        data;

    private int
        front,
        rear,

        size,
        capacity;

    public Q(int capacity)
    {
        this.capacity = capacity;

        data = new int[capacity];

        front = 0;

        rear = 0;

        size = 0;
    }

    public int size()
    {
        return size;
    }

    public void trimToSize()
    {
        // The live elements move in order to slots 0 to size-1; an empty queue keeps one slot,
        // so that add still has room to double.
        int[]
            newData = new int[Math.max(size,1)];

        for(int i=0; i<size; i++)

            newData[i] = data[(front+i)%capacity];

        data = newData;

        capacity = newData.length;

        front = 0;

        rear = Math.max(size-1,0);
    }

    public void clear()
    {
        // Only the pointers and size are reset; old values stay in the array, as inspect shows.
        front = 0;

        rear = 0;

        size = 0;
    }

    public void add(int n)
    {
        if( size == capacity )
        {
            // Elements are unrolled from front around to rear so the oldest lands in slot 0; e.g.
            // capacity 4 with front 2 copies slots 2,3,0,1 and puts n in slot 4.
            int[]
                newData = new int[2*capacity];

            int
                z = 0;

            if( front > 0 )
            {
                for(int i=front; i<capacity; i++)
                {
                    newData[z++] = data[i];
                }

                for(int i=0; i<=rear; i++)
                {
                    newData[z++] = data[i];
                }
            } else {
                for(int i=0; i<capacity; i++)
                {
                    newData[z++] = data[i];
                }
            }

            newData[capacity] = n;

            data = newData;

            front = 0;

            rear = capacity;
        
            capacity *= 2;

            size++;
        }
        else if( size == 0 )
        {
            // An empty queue has no newest element yet, so the value goes into the rear slot
            // itself without advancing.
            data[rear] = n;

            size++;
        }
        else if( rear == capacity - 1 )
        {
            rear = 0;

            data[rear]= n;

            size++;
        }
        else
        {
            data[++rear] = n;

            size++;
        }
    }

    public boolean isEmpty()
    {
        return( size==0 );
    }

    public int remove()
    {
        // An empty queue yields -1; removing only moves front and size and never clears the slot.
        if( size == 0 )

            return -1;

        else
        {
            --size;

            int
                n = data[front];

            if( front == rear )
            {
                // leave front and rear both pointing to this one element
            }
            else if( front == capacity - 1 )
            
                front = 0;
            
            else
                front++;

            return n;
        }
    }

    public int peek()
    {
        // Call only on a non-empty queue; otherwise this returns whatever the front slot last
        // held.
        return data[front];
    }

    public void inspect()
    {
        System.out.print( front + "{ ");

        for(int i=0; i<capacity; i++)

            System.out.print(data[i] + " ");

        System.out.print(" }" + rear);

        System.out.println();
    }

    public void include(Q q)
    {
        int n = q.size();

        // Each of q's elements is removed from q and added here in order, leaving q with size 0.
        for(int i=0; i<n; i++)

            add(q.remove());
    }

    public void reset()
    {
        // This matches the contents only when the live elements already sit in slots 0 to size-1,
        // as after trimToSize.
        front = 0;

        rear = size-1;
    }

    public Q clone()
    {
        Q q = new Q(capacity);

        for(int i=0; i<capacity; i++)

            q.data[i] = data[i];

        q.front = front;

        q.rear = rear;

        q.size = size;

        return q;
    }

    public static void main(String[] arg)
    {
        Q q = new Q(10);

        for(int i=1; i<11; i++)
        {
            q.add(i);
        }

        Q q2 = q.clone();

        q.clear();

        q.inspect();

        q2.inspect();
    }
}
