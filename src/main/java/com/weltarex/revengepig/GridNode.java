package com.weltarex.revengepig;

//A cell of the board, x the column and y the row. parent is the cell a search reached it from.
public final class GridNode
{
	int x,y;
	GridNode parent;
	public GridNode(int x,int y) {
		this.x=x;
		this.y=y;
	}
	public GridNode(int x,int y,GridNode parent) {
		this(x, y);
		this.parent=parent;
	}
	public static boolean samePosition(GridNode a,GridNode b) {
		return a.x==b.x&&a.y==b.y;
	}
}
