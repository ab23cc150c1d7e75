package com.weltarex.revengepig;

//The score of the stage being played.
public final class ScoreDisplay2
{
	int score;
	int []digits=new int[9]; //the score's digits, most significant first
	public void addScore(int n) {
		score+=n;
		int rest=score;
		for(int i=digits.length-1;i>=0;i--) {
			digits[i]=rest%10;
			rest/=10;
		}
	}
}
