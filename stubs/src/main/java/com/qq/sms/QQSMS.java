// Stand-in for the QQ SMS billing SDK (com.qq.sms.QQSMS), members FeeManager calls only.
// A billing stand-in answers unpaid: it never supplies a destination number, so no SMS can be charged.
package com.qq.sms;

import javax.microedition.midlet.MIDlet;

public class QQSMS {
	private int feeMode;

	public QQSMS(MIDlet midlet) {
		String mode = midlet.getAppProperty("qq-fee-mode");
		feeMode = mode == null ? 0 : Integer.parseInt(mode.trim());
	}

	/** JAD qq-fee-mode, 0 when absent. */
	public int getFeeMode() {
		return feeMode;
	}

	/** {content head, destination}: no destination, so the SMS is not sent. */
	public String[] requestSMS(int amount) {
		return new String[] { "", null };
	}

	public String getChannelFirst() {
		return "";
	}

	public String getChannelSecond() {
		return "";
	}

	public String getInterChannel() {
		return "";
	}

	public String getTerm() {
		return "";
	}

	public String getQQ() {
		return "";
	}
}
