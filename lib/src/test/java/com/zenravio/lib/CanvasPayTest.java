package com.zenravio.lib;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 2: SMS payment, canvas backend (no dangcode: FeeManager, QQSMS fee mode 0, PayCanvas, /edition). */
public class CanvasPayTest
{
	@Test
	public void canvasJobByKeys() throws Throwable
	{
		if (Suite.outside(this, "canvasJobByKeys", "example-canvas.jad")) return;
		SmsUtil.saveInts(new int[] { 0, 0, 0 }, "sms");
		Thread job = Suite.job(2);
		PayCanvas canvas = Suite.canvas();
		Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
		canvas.paint(screen.getGraphics());
		int[] corner = new int[1];
		screen.getRGB(corner, 0, 1, 0, canvas.getHeight() - 1, 1, 1);
		assertEquals(0xFF000000, corner[0]); // its black background covers the whole full-screen canvas
		canvas.keyPressed(-6); // confirm (edition 1): the SMS has no destination from QQSMS, so it fails
		finished(canvas);
		assertEquals("缴费失败", canvas.lines.elementAt(0));
		canvas.keyPressed(-7);
		String result = (String) Suite.done(job);
		assertTrue(result, result.indexOf("只需支付信息费4元，需发送2条短信，2元/条") >= 0 && result.indexOf("pay: false") >= 0);
		assertTrue(result, result.endsWith("RMS sms: 0,0,1")); // the order counter is kept
	}

	@Test
	public void creditEqualToPricePaysByTouchAndLimit() throws Throwable
	{
		if (Suite.outside(this, "creditEqualToPricePaysByTouchAndLimit", "example-canvas.jad")) return;
		SmsUtil.saveInts(new int[] { 4, 6, 5 }, "sms");
		SMSLib lib = new SMSLib();
		lib.init(Suite.midlet);
		assertTrue(lib.prepay(2, 1).startsWith("只需支付信息费4元")); // no unit price yet: no division by 0
		assertFalse(lib.isLimit());
		Thread pay = Suite.async(lib, "pay");
		PayCanvas canvas = Suite.canvas();
		assertTrue(canvas.lines.elementAt(0).toString().indexOf("扣除之前缴费") >= 0); // credit covers it
		canvas.pointerPressed(canvas.getWidth() - 1, canvas.getHeight() - 1); // right label: back
		assertEquals(Boolean.TRUE, Suite.done(pay));
		assertEquals("[0, 10, 5]", FormPayTest.ints(SmsUtil.loadInts("sms")));
		assertTrue(lib.isLimit());
	}

	static void finished(PayCanvas canvas) throws InterruptedException
	{
		for (int t = 0; t < 100 && canvas.state != PayCanvas.STATE_FINISH; t++)
		{
			Thread.sleep(50);
		}
	}
}
