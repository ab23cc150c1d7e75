package com.weltarex.revengepig;

//The path finder's result: the cells a ball travels through, from its start to its end.
public final class NodeChain
{
	static int boardWidth=10,boardHeight=10;
	/**
	 * The path from the start cell (nodes[0]) to the end cell, followed by nulls. A path visits
	 * each cell at most once, so one slot more than the board has cells always leaves a null.
	 */
	GridNode []nodes=new GridNode[boardWidth*boardHeight+1];
	/**
	 * True when a live item of the queue stands on the node's cell.
	 */
	public static boolean containsNode(CircularQueue q,GridNode n) {
		for(int i=0;i<q.size;i++) {
			if(GridNode.samePosition(q.items[(q.head+i)%q.items.length], n)) return true;
		}
		return false;
	}
	public void clear() {
		for(int i=0;i<nodes.length;i++) nodes[i]=null;
	}
	/**
	 * Lays the chain that leads back from end through parent into nodes, start first.
	 */
	public void loadChain(GridNode end) {
		int length=0;
		for(GridNode n=end;n!=null;n=n.parent) length++;
		for(GridNode n=end;n!=null;n=n.parent) nodes[--length]=n;
	}
}
