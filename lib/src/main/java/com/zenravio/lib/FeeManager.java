/*
 * Prices in-app purchases paid by premium SMS and keeps credit left by payments that stopped
 * partway. init reads application properties and a saved int record, then sets up pricing by the
 * QQSMS fee mode: mode 0 uses one unit divisor, mode 1 loads a channel table from qqdo_
 * properties. buildOrder turns a fee and a billing point index into rows of number, second field
 * and message text. applyPayment then updates freeAmount and paidTotal and saves them under "sms".
 * It and describePrice read the pendingFee and unitPrice that buildOrder sets, so buildOrder has
 * to run first.
 */
package com.zenravio.lib;

import com.qq.sms.QQSMS;

import javax.microedition.midlet.MIDlet;

public final class FeeManager {
    private static String qqId;
    private String prefix,suffix;
    private MIDlet midlet;
    /**
     * freeAmount is credit from messages already sent for an unfinished payment, pendingFee is the
     * full fee of the current order, and unitPrice is the price of one message in that order.
     */
    private int freeAmount,pendingFee,unitPrice;
    private static int sentCounter;
    private static int[] unitDivisors;
    /**
     * Filled by loadChannels from each channel's listed values and read by buildOrder with the
     * billing point index, so those values and indexes must be below 30; entries never set stay 0
     * and select channel 0.
     */
    private static int[] channelOfPrice=new int[30];
    int paidTotal,limit;
    private static String[] channelCodes;
    private static String[] channelNames;
    private static int[] channelPrices;
    private static int channelCount;
    private static QQSMS qqSms;
    private int[] tariffs;
    public final void init(MIDlet midlet) {
        // Any exception here, such as a bad number in the limit or tariff property, is printed and
        // rethrown as a bare RuntimeException, so a failed init is never silently partial.
        try {
            this.midlet=midlet;
            qqSms=new QQSMS(midlet);

            System.out.println("FeeMode="+qqSms.getFeeMode());
            prefix=SmsUtil.getAppString(midlet, "prefix");
            suffix=SmsUtil.getAppString(midlet, "suffix");
            prefix=prefix==null?"":prefix;
            suffix=suffix==null?"":suffix;
            
            String search;
            limit=Integer.parseInt(SmsUtil.getAppString(midlet, "limit"));
            String[] tariffArray=SmsUtil.split(
                search=SmsUtil.getAppString(midlet, "tariff").trim(), ",");
            tariffs=new int[tariffArray.length];
            for(int i=0; i<tariffs.length; i++) {
                tariffs[i]=Integer.parseInt(tariffArray[i]);
            }

            // Fee mode 0 prices every message at 2; mode 1 prices each order from its channel; any
            // other mode sets neither table.
            if(qqSms.getFeeMode()==0) {
                qqId=this.midlet.getAppProperty("qqid");
                unitDivisors=new int[1];
                unitDivisors[0]=2;

            } else if(qqSms.getFeeMode()==1){
                loadChannels();
            }
            int[] paidFree;
            // The saved record is [freeAmount, paidTotal, sentCounter]; a two-element record
            // leaves sentCounter as it was.
            if((paidFree=SmsUtil.loadInts("sms"))!=null) {
                freeAmount=paidFree[0];
                paidTotal=paidFree[1];
                if(paidFree.length>2)
                    sentCounter=paidFree[2];
            }
            System.gc();
        } catch(Exception e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }
    
    
    /**
     * Reads qqdo_0, qqdo_1, ... until one is missing, so numbering must have no gaps; originals
     * holds at most 64. Each record is "price|code|name|values". For example, "4|C|N|3,5" sets
     * price 4 and maps entries 3 and 5 to this channel, and a later channel listing the same value
     * takes the entry over.
     */
    private void loadChannels() {
        int count=0;
        String[] originals=new String[64];
        String text;
        while((text=SmsUtil.getAppString(midlet, "qqdo_"+count))!=null)
            originals[count++]=text;
        
        channelCodes=new String[channelCount=count];
        channelNames=new String[channelCount];
        channelPrices=new int[channelCount];
        for(int channel=0; channel<channelCount; channel++) {
            String[] record=SmsUtil.split(originals[channel].trim(), "|");
            channelPrices[channel]=Integer.parseInt(record[0]);
            channelCodes[channel]=record[1];
            channelNames[channel]=record[2];
            String[] amounts=SmsUtil.split(record[3], ",");
            for(int i=0; i<amounts.length; i++) {
                int amount=Integer.parseInt(amounts[i]);
                channelOfPrice[amount]=channel;
            }
        }
    }
    
    /**
     * 构造订单
     * 
     * @param amount 支付总额
     * @param index 计费点编号
     * @return 每个短信的号码和内容
     */
    public final String[][] buildOrder(int amount, int index) {
        pendingFee=amount;
        // Subtracts existing credit, e.g. fee 6 with freeAmount 4 leaves 2 to pay now.
        amount = handleRemainder(amount);  
        // When credit from an unfinished payment covers this fee, a single row with null number
        // and name is returned. PayCanvas shows that row as already paid.
        if(freeAmount>0 && pendingFee<=freeAmount) {
        	return new String[][] {
                    new String[] {null,null,prefix+"本次信息费"+pendingFee+"元，扣除之前缴费的金额，本次免费。"+suffix}
                };
        }
        
        if(qqSms.getFeeMode()==0) {
            return buildSmsOrder(amount, index);
        } else {
            // In mode 1 the credit and the reduced amount are not used; the order is always one
            // message at the channel's price.
            int channel=channelOfPrice[index];
            String number=channelCodes[channel];
            String name=channelNames[channel];
            String tip;
            unitPrice = channelPrices[channel];
            
            return new String[][] {
                            new String[] {number,name,(tip=prefix+
                                "只需支付信息费"+unitPrice+"元，需发送"+1+
                                "条短信，"+unitPrice+"元/条（不含通信费）。"
                                +suffix)},
                             };
        }
    }
    

    /**
     * 构造短信支付方式的订单
     * 
     * @param amount 支付总额
     * @param index 计费点编号
     * @return 每个短信的号码和内容
     */
    private String[][] buildSmsOrder(int amount, int index) {
        
        int  unitPriceIndex= 0;
        int unitPriceMax = 0;
        // Picks the largest divisor that divides amount evenly; if none does, index 0 is kept.
        // With the single divisor 2 of mode 0, unitPrice is always 2.
        for(int i=0; i<unitDivisors.length; i++) {
            if(amount%unitDivisors[i]==0 && unitPriceMax<unitDivisors[i]) {
                unitPriceMax = unitDivisors[i];
                unitPriceIndex=i;
            }
        }
        unitPrice=unitDivisors[unitPriceIndex];
        System.out.println(amount+" "+unitPriceIndex+" "+unitPrice);
        String[] number=qqSms.requestSMS(amount);
        String $ = " ";
        String qqid=qqId;
        String channel1=qqSms.getChannelFirst();
        String channel2=qqSms.getChannelSecond();
        String channel3=qqSms.getInterChannel();
        String channel4=qqSms.getTerm();
        String areaCode=qqSms.getQQ();
        String extCode=index<10?"0"+index:index+"";
        // The counter is raised and saved before the message is built, so each order gets a new
        // sequence number whether or not it is sent.
        String sequence=++sentCounter+"";
        SmsUtil.saveInts(
                new int[] {freeAmount,paidTotal,sentCounter},
                ("sms"));
        // Pads the sequence to two digits, as extCode is padded above.
        if(sentCounter<10) sequence="0"+sequence;
        String checkCode="Z600";
        String content=number[0]+$+
                "42"+$+qqid+$+checkCode+$+
                channel1+$+channel2+$+channel3+$+channel4+$+
                areaCode+$+extCode+$+extCode+$+checkCode;
        String phone=number[1];
        // One row per message, each with the same number, content and text; amount 6 at 2 each
        // gives 3 rows, and an odd amount such as 5 gives 2.
        String[][] result=new String[amount/unitPrice][];
        String tip;
        // Example: pendingFee 10, freeAmount 4, unitPrice 2 reads as 5 messages in total, 2
        // already sent and 3 still to send.
        if(freeAmount > 0)
        	tip=prefix+"此计费点总资费为"+pendingFee+"元，需要发送"+(pendingFee/unitPrice)+"条短信，"+
          		  unitPrice+"元/条（不含通信费）。已经成功发送"+(freeAmount/unitPrice)+"条短信，还" +
          		  "需要再次发送"+result.length+"条短信才能开通此计费点。"+suffix;
        else
        	tip=prefix+"只需支付信息费"+(unitPrice*result.length)+"元，需发送"+result.length+
           "条短信，"+unitPrice+"元/条（不含通信费）。"
           +suffix;
      for(int i=0; i<result.length; i++)
     result[i]=new String[] {phone,content,tip};
        return result;
    }

	/**
	 * @param pendingFee 此次总共需要支付的金额
	 * @return 此次充值除去免费金额之后实际充值总金额
	 */
	private int handleRemainder(int pendingFee) {
		// Example with freeAmount 4: fee 6 gives 2, fee 3 gives 0; with no credit the whole fee is
		// returned.
		int amount=0;
        if(freeAmount>0) {
            if(pendingFee>=freeAmount) {
                amount=pendingFee-freeAmount;
            }
        } else {
        	amount=pendingFee;
        }
		return amount;
	}
    
    public final void applyPayment(boolean paySuccess, int sentCount) {
        // On success the credit is used up against the fee; on failure each message that did go
        // out adds unitPrice to the credit, e.g. 2 sent at 2 each adds 4.
        if(paySuccess)  {
            if(freeAmount>pendingFee) {
                freeAmount-=pendingFee;
            } else {
                freeAmount=0;
                pendingFee-=freeAmount;
            }
            paidTotal+=pendingFee;
        } else {
            freeAmount+=sentCount*unitPrice;
        }
        SmsUtil.saveInts(
                new int[] {freeAmount,paidTotal,sentCounter},
                ("sms"));
    }
    
    public final int getPrice(int addSms) {
        // addSms is 1-based; with tariff "2,4,6", getPrice(2) is 4, while 0 or 4 falls back to 2.
        if(addSms<=0 || addSms>tariffs.length)
            return tariffs[0];
        return tariffs[addSms-1];
    }
    
    public final String describePrice(int price) {
        // unitPrice stays 0 until an order is built, so the zero check avoids a division by zero.
        int messages = unitPrice == 0 ? 0 : price/unitPrice;
        return "只需支付信息费"+price+"元，需发送"+messages+
        "条短信，"+unitPrice+"元/条（不含通信费）";
    }
}
