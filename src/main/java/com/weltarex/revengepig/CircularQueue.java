package com.weltarex.revengepig;

//A fixed-size first-in first-out queue of cells that wraps round its array.
public final class CircularQueue
{
	GridNode []items;
	int head,tail,size; //head is the oldest item, tail the next free slot
	public CircularQueue(int capacity) {
		items=new GridNode[capacity];
	}
	public void add(GridNode n) {
		items[tail]=n;
		tail=(tail+1)%items.length;
		size++;
	}
	public GridNode peek() {
		return items[head];
	}
	public void removeHead() {
		items[head]=null;
		head=(head+1)%items.length;
		size--;
	}
}
