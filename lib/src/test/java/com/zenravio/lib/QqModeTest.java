/*
 * Runs job 2 under example-qq1.jad, where the charge point needs one SMS. A touch on send fails
 * while sms.accept is off, so the job reports unpaid. A direct SMSLib payment by keys then
 * succeeds through the accepting sms handler and leaves 4 as the second stored int.
 */
package com.zenravio.lib;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 2 in QQSMS fee mode 1: one SMS to the JAD's qqdo_N channel of the charge point. */
public class QqModeTest
{
	@Test
	public void feeMode1ByTouchUnpaidThenPaid() throws Throwable
	{
		if (Suite.outside(this, "feeMode1ByTouchUnpaidThenPaid", "example-qq1.jad")) return;
		Thread job = Suite.job(2);
		PayCanvas canvas = Suite.canvas();
		assertTrue(canvas.lines.elementAt(0).toString().startsWith("[示例]只需支付信息费2元，需发送1条"));
		canvas.pointerPressed(1, canvas.getHeight() - 1); // left label: send
		CanvasPayTest.finished(canvas);
		canvas.pointerPressed(canvas.getWidth() - 1, canvas.getHeight() - 1);
		assertTrue(((String) Suite.done(job)).indexOf("pay: false") >= 0);
		// This is set inside try so that finally turns it off again for later tests.
		System.setProperty("sms.accept", "true");
		try
		{
			SMSLib lib = new SMSLib();
			lib.init(Suite.midlet);
			lib.prepay(2, 3);
			Thread pay = Suite.async(lib, "pay");
			canvas = Suite.canvas();
			canvas.keyPressed(-6);
			CanvasPayTest.finished(canvas);
			canvas.keyPressed(-7);
			assertEquals(Boolean.TRUE, Suite.done(pay));
			assertEquals(4, SmsUtil.loadInts("sms")[1]);
		}
		finally
		{
			System.setProperty("sms.accept", "false");
		}
	}
}
