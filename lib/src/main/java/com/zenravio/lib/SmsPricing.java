/*
 * Reads SMS billing channels and tariffs from application properties, turns a fee into a sequence
 * of SMS prompts and tracks payment credit. The caller runs init, then getPayPrompts for a
 * purchase, then recordPayment with the number of messages sent. Credit and total paid are saved
 * under "sms" and reloaded by the next init. Channel tables and the free-message flag are static,
 * so all instances share them.
 */
package com.zenravio.lib;

import javax.microedition.midlet.MIDlet;

public final class SmsPricing
{
	/**
	 * Indexed like access_N: entry 0 is the free channel, entry 1 the paid channel used for every
	 * charged message.
	 */
	private static String smsNumbers[];  
    
    private static String smsContents[];  
    
    private static int prices[];  
      
    // true until the free SMS has been sent
    private static boolean firstFree = true;
    
    private String site;
    
    private String edition;
    
    private String prefix;
    
    private String suffix;
    
    int limit;
    
    private int tariffs[];
    
    private boolean appendInfo[];
    
    /**
     * Money already paid but not yet spent on a purchase; persisted together with totalPaid.
     */
    private int credit;
    
    int totalPaid;
    
    /**
     * Fee of the current purchase, set by getPayPrompts and reduced by credit in recordPayment.
     */
    private int amount;
    
    private int unitPrice;
    
    private int itemId;
    
    private int accessCount;
    
    private MIDlet midlet;
    
    /**
     * Reads access_0, access_1 and so on until the first missing one, at most 64, each as
     * number|content|price|appendFlag. Any missing or malformed value surfaces as a
     * RuntimeException.
     */
    public final void init(MIDlet midlet)
    {
        try
        {
        	this.midlet = midlet;
            site = SmsUtil.getAppString(midlet, "site");
            edition = SmsUtil.getAppString(midlet, "edition");
            prefix = SmsUtil.getAppString(midlet, "prefix");
            suffix = SmsUtil.getAppString(midlet, "suffix");
            prefix = (prefix == null) ? "" : prefix;
            suffix = (suffix == null) ? "" : suffix;
            limit = Integer.parseInt(SmsUtil.getAppString(midlet, "limit"));

            int count = 0;

            String[] lines = new String[64];

            String line;
            for(; (line = SmsUtil.getAppString(midlet, new StringBuffer("access_").append(count).toString())) != null; ++count) {
                lines[count] = line;
            }

            accessCount = count;
            smsNumbers = new String[accessCount];
            smsContents = new String[accessCount];
            prices = new int[accessCount];
            appendInfo = new boolean[accessCount];

            String[] parts;
            for(int index = 0; index < accessCount; ++index) {
                line = lines[index].trim();
                parts = SmsUtil.split(line, "|");
                smsNumbers[index] = parts[0];
                smsContents[index] = parts[1];
                prices[index] = Integer.parseInt(parts[2]);
                appendInfo[index] = parts[3].equals("true");
            }

            line = SmsUtil.getAppString(midlet, "tariff").trim();
            parts = SmsUtil.split(line, ",");
            tariffs = new int[parts.length];

            for(count = 0; count < tariffs.length; ++count) {
                tariffs[count] = Integer.parseInt(parts[count]);
            }

            // Saved values replace the zero defaults only when the record exists.
            int[] saved = SmsUtil.loadInts("sms");
            if(saved != null) {
                credit = saved[0];
                totalPaid = saved[1];
            }

            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }
    
    /**
     * Each row is {number, content, text}. If credit covers the fee, one row with null number and
     * content means nothing is sent. Otherwise paid messages = (fee - credit) / entry-1 price,
     * rounded down, with one free message first while firstFree. Example: fee 6, credit 2, price
     * 2, firstFree gives 2 paid and 3 rows: the free channel, then two paid.
     */
    public final String[][] getPayPrompts(int fee, int item)
    {
        amount = fee;
        itemId = item;
        int remaining;
        if(credit > 0) {
            if(fee <= credit) {
                return new String[][]{
                	{
                		null, null, 
                		(new StringBuffer(prefix)).append("本次信息费").append(fee).append("元，扣除之前缴费的金额，本次免费。").append(suffix).toString()
                	}
                };
            }

            remaining = fee - credit;
        } else {
            remaining = fee;
        }

        unitPrice = prices[1];
        int paidCount = remaining / unitPrice;
        int total;
        if(firstFree) {
            total = paidCount + 1;
        } else {
            total = paidCount;
        }

        String[][] prompts = new String[total][];
        String freePart = firstFree?"1条免费短信和":"";
        String text;
        if(credit > 0) {
            text = (new StringBuffer(prefix)).append("本次信息费原为").append(fee).append("元, 扣除之前缴费的金额，信息费共计").append(unitPrice * paidCount).append("元，需发送").append(freePart).append(paidCount).append("条收费短信，收费短信").append(unitPrice).append("元/条（不含通信费）。").append(suffix).toString();
        } else {
            text = (new StringBuffer(prefix)).append("本次信息费共计").append(unitPrice * paidCount).append("元，需发送").append(freePart).append(paidCount).append("条收费短信，收费短信").append(unitPrice).append("元/条（不含通信费）。").append(suffix).toString();
        }

        if(firstFree) {
            prompts[0] = new String[]{smsNumbers[0], this.buildContent(0), text};
        } else {
            prompts[0] = new String[]{smsNumbers[1], this.buildContent(1), text};
        }

        // Later rows carry progress text; row i counts the messages sent before it and the total -
        // i still to send.
        for(int i = 1; i < total; ++i) {
            if(firstFree) {
                if(i == 1) {
                    text = (new StringBuffer("\n您已发送1条免费短信,还需要发送")).append(total - i).append("条计费短信。").toString();
                } else {
                    text = (new StringBuffer("\n您已发送")).append(i - 1).append("条计费短信,还需要发送").append(total - i).append("条计费短信。").toString();
                }
            } else {
                text = (new StringBuffer("\n您已发送")).append(i).append("条计费短信,还需要发送").append(total - i).append("条计费短信。").toString();
            }

            prompts[i] = new String[]{smsNumbers[1], this.buildContent(1), text};
        }

        for(int i = 0; i < prompts.length; ++i) {
            prompts[i][2] = (new StringBuffer(String.valueOf(prompts[i][2]))).append("\n　\n　").toString();
        }

        return prompts;
    }
    
    // appends version, item, site, edition and uuid to the SMS content, separated by "98789"
    private String buildContent(int index) {
        String content = smsContents[index];
        if(appendInfo[index]) {
            // Only the first character of MIDlet-Version is appended.
            content = (new StringBuffer(String.valueOf(content))).append("98789").append(this.midlet.getAppProperty("MIDlet-Version").substring(0, 1)).toString();
            content = (new StringBuffer(String.valueOf(content))).append("98789").append(itemId).toString();
            content = (new StringBuffer(String.valueOf(content))).append("98789").append(site).toString();
            content = (new StringBuffer(String.valueOf(content))).append("98789").append(edition).toString();
            content = (new StringBuffer(String.valueOf(content))).append("98789").append(NETLib.getUUID(true)).toString();
        }

        return content;
    }
    
    /**
     * sent counts every message, including the free one, which is dropped the first time. A
     * completed purchase spends credit first and adds the rest to totalPaid: credit 2 and amount 6
     * give credit 0 and add 4. An incomplete one turns paid messages into credit: 3 sent, the
     * first free, at price 2 adds 4.
     */
    public final void recordPayment(boolean completed, int sent) {
        if(sent <= 0) {
            return;
        }

        if(firstFree) {
            firstFree = false;
            --sent;
        }

        if(completed) {
            if(credit > amount) {
                credit -= amount;
            } else {
                amount -= credit;
                credit = 0;
            }

            totalPaid += amount;
        } else {
            credit += sent * unitPrice;
        }

        int[] saved;
        (saved = new int[2])[0] = credit;
        saved[1] = totalPaid;
        SmsUtil.saveInts(saved, "sms");
    }
    
    /**
     * 1-based; indexes outside 1..length fall back to the first tariff: with 1,2,5, index 2 gives
     * 2, and 0 or 9 give 1.
     */
    public final int getTariff(int index) {
        return index > 0 && index <= this.tariffs.length?this.tariffs[index - 1]:this.tariffs[0];
    }
}
