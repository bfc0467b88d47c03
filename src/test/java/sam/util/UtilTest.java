/*
 * Unit tests for the package's helpers: prime lookup, a slotted table with rollback, a growable
 * ring queue, a stack and an int index.
 */
package sam.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class UtilTest {

    @Test
    public void primeNextReadsThePrimeList() {
	Prime prime = new Prime();
	assertEquals(2, prime.next(0));
	assertEquals(211, prime.next(200));
	assertEquals(307, prime.next(300));
	assertEquals(10007, prime.next(10000));
	// Past the last listed prime, the call is expected to return its argument unchanged.
	assertEquals(20000, prime.next(20000));
    }

    @Test
    public void tableRollBackDropsLaterChoices() {
	Table table = new Table(3);
	for (int i = 0; i < 9; i++) table.remember(i, i, i % 2 == 0);
	// Rolling back to 4 drops entries 5 to 8, so slot 0 keeps 0 and 3, slot 1 ends at 4, and slot
	// 2 has nothing after its head.
	table.rollBack(4);
	assertEquals(0, table.get(0).index);
	assertEquals(3, table.get(0).next.index);
	assertNull(table.get(0).next.next);
	assertEquals(4, table.get(1).next.index);
	assertNull(table.get(1).next.next);
	assertNull(table.get(2).next);
	// A bound of -1 is below every entry, so the slots empty.
	table.rollBack(-1);
	assertNull(table.get(0));
	// the chain goes on from where it was cut
	table.remember(3, 7, true);
	assertEquals(7, table.get(0).index);
    }

    @Test
    public void queueGrowsKeepingOrderAcrossTheWrap() {
	Q q = new Q(4);
	for (int i = 1; i <= 4; i++) q.add(i);
	assertEquals(1, q.remove());
	assertEquals(2, q.remove());
	// With 3 and 4 at the back, 5 and 6 wrap into the freed front cells.
	q.add(5);
	q.add(6);
	q.add(7);            // full with front inside the ring: grows
	assertEquals(5, q.size());
	for (int i = 3; i <= 7; i++) assertEquals(i, q.remove());
	assertTrue(q.isEmpty());
	// Removing from an empty queue yields -1.
	assertEquals(-1, q.remove());
	// trimmed after a wrap, and trimmed empty, it keeps its elements and takes more
	Q t = new Q(4);
	for (int i = 1; i <= 4; i++) t.add(i);
	t.remove();
	t.remove();
	t.add(5);
	t.trimToSize();
	t.add(6);
	for (int i = 3; i <= 6; i++) assertEquals(i, t.remove());
	t.trimToSize();
	t.add(7);
	assertEquals(7, t.remove());
    }

    @Test
    public void stackGrowsAndIndexExcisesEveryOccurrence() {
	S s = new S(2);
	for (int i = 0; i < 5; i++) s.push(i);
	assertEquals(5, s.size());
	assertEquals(4, s.pop());
	assertEquals(3, s.peek());
	Index index = new Index();
	for (int v : new int[] {5, 1, 5, 5, 2, 5}) index.add(v);
	// Every 5 goes, whether adjacent to another or not.
	index.excise(5);
	assertEquals("[1,2]", index.toString());
    }
}
