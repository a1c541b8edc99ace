package com.zenravio.lib;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** Job 1: SMS payment, form backend (JAD with dangcode: PayConfig, /dcn.bin, PaymentForm). */
public class FormPayTest
{
	static final String JAD = "example-form.jad";

	@Test
	public void formJobSendsAndKeepsRecord() throws Throwable
	{
		if (Suite.outside(this, "formJobSendsAndKeepsRecord", JAD)) return;
		SmsUtil.saveInts(new int[] { 0, 0 }, "sms");
		Thread job = Suite.job(1);
		assertTrue(Suite.press("点播").indexOf("第一条短信免费") >= 0); // price 4 > 1: C row tagged Y, free A SMS first
		assertTrue(Suite.press("返回").indexOf("发送失败") >= 0); // no SMS in the emulator: unpaid
		String result = (String) Suite.done(job);
		assertTrue(result, result.indexOf("getPrice(2) = 4") >= 0 && result.indexOf("pay: false") >= 0);
		assertTrue(result, result.endsWith("RMS sms: 0,0"));
	}

	@Test
	public void creditEqualToPricePaysAndReachesLimit() throws Throwable
	{
		if (Suite.outside(this, "creditEqualToPricePaysAndReachesLimit", JAD)) return;
		SmsUtil.saveInts(new int[] { 4, 6 }, "sms");
		SMSLib lib = new SMSLib();
		lib.init(Suite.midlet);
		assertNull(lib.prepay(2, 1));
		assertFalse(lib.isLimit());
		Thread pay = Suite.async(lib, "pay");
		assertTrue(Suite.press("返回").indexOf("本次免费") >= 0);
		assertEquals(Boolean.TRUE, Suite.done(pay));
		assertEquals("[0, 10]", ints(SmsUtil.loadInts("sms")));
		assertTrue(lib.isLimit()); // limit 10 <= total 10
	}

	@Test
	public void paidPathAndCreditOfPartlySentPayment() throws Throwable
	{
		if (Suite.outside(this, "paidPathAndCreditOfPartlySentPayment", JAD)) return;
		System.setProperty("sms.accept", "true");
		try
		{
			SmsUtil.saveInts(new int[] { 0, 0 }, "sms");
			SMSLib lib = new SMSLib();
			lib.init(Suite.midlet);
			lib.prepay(1, 1); // price 1: B row tagged Y, free A SMS + 1 SMS
			Thread pay = Suite.async(lib, "pay");
			Suite.press("点播");
			Suite.press("点播");
			assertTrue(Suite.press("返回").indexOf("本次成功发送2条短信") >= 0);
			assertEquals(Boolean.TRUE, Suite.done(pay));
			assertEquals("[0, 1]", ints(SmsUtil.loadInts("sms")));
			lib.prepay(3, 1); // price 6: C rows at 2 a SMS, free A SMS + 3
			pay = Suite.async(lib, "pay");
			Suite.press("点播");
			Suite.press("取消");
			Suite.press("返回");
			Suite.done(pay);
			assertEquals("[2, 1]", ints(SmsUtil.loadInts("sms"))); // one SMS sent, kept as credit
		}
		finally
		{
			System.setProperty("sms.accept", "false");
		}
	}

	@Test
	public void dcnQueues() throws Throwable
	{
		if (Suite.outside(this, "dcnQueues", JAD)) return;
		PayConfig c = new PayConfig();
		c.init(Suite.midlet);
		assertEquals("[Y, 10661111, DXB1, END, B提示一, 1]", ints(c.rowsB[0]));
		assertEquals("[Y, 10664444, DXC2, ENDC2, C提示二, 2]", ints(c.rowsC[1]));
		assertEquals("[N, 10669999, FREEA, TAILA, 免费短信提示, 0]", ints(c.rowsA[0]));
		assertSame(c.rowsB[0], c.selectRow(1));
		assertSame(c.rowsC[0], c.selectRow(4));
	}

	@Test
	public void splitQuirk()
	{
		assertEquals("[a, ;b]", ints(SmsUtil.split("a;;b", ";"))); // the search skips a char after each delimiter
	}

	static String ints(Object a)
	{
		return a instanceof int[] ? Arrays.toString((int[]) a) : Arrays.toString((Object[]) a);
	}
}
