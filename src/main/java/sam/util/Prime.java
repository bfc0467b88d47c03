/*
 * Looks up the first prime not below a number by scanning a comma-separated list read from a
 * primes.txt resource beside this class.
 */
package sam.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class Prime
{
    // return the first listed prime not less than n, or n itself if none is found

    public int next(int n)
    {
        // The resource is resolved relative to this class's package and is reopened on every call.
        URL
            f = getClass().getResource("primes.txt");
        try(BufferedReader
                r = new BufferedReader(
                    new InputStreamReader(f.openStream())))
        {

            String
                l = r.readLine();

            while(l!=null)
            {
                String[]
                    sa = l.split(", ");

                for(int i=0; i<sa.length; i++)
                {
                    int
                        x = Integer.valueOf(sa[i].trim());

                    if( x >= n)
                    {
                        return x;
                    }
                }

                l = r.readLine();
            }
        }
        catch(Exception e)
        {
            // Any failure, such as a missing resource or a non-numeric entry, is printed, and n
            // itself is returned.
            System.out.println(e);
        }
        return n;
    }

    public static void main(String args[])
    {
        Prime
            p = new Prime();

        System.out.println(p.next(1500));
    }
}
