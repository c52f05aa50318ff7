package com.rentalix.common;

/**
 * Totals of one event type over one period: two sums, two counts and the event times as a
 * comma-separated list. What each sum and count means depends on the event type (see
 * ActivityLogDBHelper.getActivitySumByBase).
 */
public class SummaryItem {

	/**
	 * The period a summary covers.
	 */
	public enum SummaryBase {
		DAY
	}

	public String eventtype;
	private SummaryBase base;
	private float sum1;
	private float sum2;
	private int cnt1;
	private int cnt2;
	private String eventtime;

	public SummaryItem(String event, SummaryBase base, float sum1, float sum2, int cnt1, int cnt2, String eventtime) {
		this.eventtype = event;
		this.base = base;
		this.sum1 = sum1;
		this.sum2 = sum2;
		this.cnt1 = cnt1;
		this.cnt2 = cnt2;
		this.eventtime = eventtime;
	}

	public float getSum1() {
		return sum1;
	}

	public void setSum1(float sum1) {
		this.sum1 = sum1;
	}

	public float getSum2() {
		return sum2;
	}

	public void setSum2(float sum2) {
		this.sum2 = sum2;
	}

	public int getCnt1() {
		return cnt1;
	}

	public void setCnt1(int cnt1) {
		this.cnt1 = cnt1;
	}

	public int getCnt2() {
		return cnt2;
	}

	public void setCnt2(int cnt2) {
		this.cnt2 = cnt2;
	}

	public String getEventtime() {
		return eventtime;
	}

	public void setEventtime(String eventtime) {
		this.eventtime = eventtime;
	}
}
