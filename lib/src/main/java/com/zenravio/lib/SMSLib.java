package com.zenravio.lib;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 短信计费入口：init初始化资费信息，prepay生成本次要发送的短信，
 * pay显示计费界面并逐条发送短信。
 * Two backends: PayConfig and PaymentForm when the JAD names a product code (dangcode), else
 * FeeManager and PayCanvas.
 */
public class SMSLib {

  /**
   * All state is static, so every SMSLib instance shares one configuration and one pending message
   * list.
   */
  private static MIDlet midlet;
  private static PayConfig config;
  private static FeeManager feeManager;
  private static int price;
  private static String[][] messages;


  /**
   *初始化一些信息
   * Any configuration failure prints its stack trace and is rethrown as an unchecked exception
   * with no message.
   */
  public void init(MIDlet midlet) {
    this.midlet = midlet;
    feeManager = null;
    if (SmsUtil.getAppString(midlet, "dangcode") == null) {
		this.feeManager=new FeeManager();
		this.feeManager.init(midlet);
		return;
    }
    config = new PayConfig();
    try {
      config.init(midlet);
    }
    catch (Exception e) {
      e.printStackTrace();
      throw new RuntimeException(); //系统内部错误
    }

  }

  /**
   * Fills messages with one {destination, body, prompt} row per step. A row with a null
   * destination only shows its prompt.
   * @return null (the FeeManager backend: prepayCanvas's text)
   */
  public String prepay(int amount,int id) {
    if (feeManager != null) {
      return prepayCanvas(amount, id);
    }
    price = config.tariff(amount);//取得对应的信息费
    config.amount = price; //配置当前支付金额

    if (config.credit>0) {//查看是否有信息费余额存在
      if (price<=config.credit) { //信息费余额满足当前的支付额
        messages = new String[][] { {
            null, null,
            config.prefix +
            "本次信息费" + price + "元，扣除之前缴费的金额，本次免费。" + config.suffix

        }};

        return null;
      }
      // Example: price 6, credit 2 and unit fee 2 give amount 4 and num 2. A "Y" row adds a free
      // first message, making 3 rows.
      amount = price - config.credit; //两者相减
    }
    else {
      amount = price;
    }

    String[] row = config.selectRow(price); //选取用来支付的命令行
    // Column 5 holds the type passed to buildRows (B rows 1, C rows 2), which is read here as the
    // fee per message.
    config.unitFee = Integer.parseInt(row[5]);
    int num = amount / config.unitFee;
    String[][] list;
    if (row[0].equals("Y")) { //需要先发送一条免费短信的类型
      list = new String[num + 1][];
      String warning;
      if (config.credit > 0) {
        warning = config.prefix + "本次信息费原为" + price +
            "元, 扣除之前缴费的金额，信息费共计" + config.unitFee * num + "元，发送1条免费短信和" +
            num +
            "条短信，" + config.unitFee + "元/条（不含通信费）。" + config.suffix;
      }
      else {
        warning = config.prefix + "本次信息费共计" + config.unitFee * num +
            "元，发送1条免费短信和" +
            num +
            "条短信，" + config.unitFee + "元/条（不含通信费）。" + config.suffix;
      }
      // This needs rowsA to be non-empty, because an empty queue makes the modulo divide by zero.
      int index = (int) (System.currentTimeMillis() % config.rowsA.length);
      String random[] = config.rowsA[index]; //从A队列中随机抽取一条命令来执行
      warning += "\n第一条短信免费，用来发送游戏信息。";
      list[0] = new String[] { random[1],
          random[2] + config.dangCode + random[3] + "-" + price,
          warning};
      for (int i = 1; i < list.length; i++) {
        list[i] = new String[] { row[1], row[2],
            row[4] + "\n当您已发送" + i + "条计费短信,还需要发送" +
            (list.length - i) + "计费条短信。"};
      }
    }
    else { //其它为普通类型
      list = new String[num][];
      String warning;
      if (config.credit > 0) {
        warning = config.prefix + "本次信息费原为" + price +
            "元, 扣除之前缴费的金额，信息费共计" + config.unitFee * num + "元，发送" +
            num +
            "条短信，" + config.unitFee + "元/条（不含通信费）。" + config.suffix;
      }
      else {
        warning = config.prefix + "本次信息费共计" + config.unitFee * num +
            "元，发送" + num +
            "条短信，" + config.unitFee + "元/条（不含通信费）。" + config.suffix +
            "\n";
      }
      for (int i = 0; i < list.length; i++) {
        list[i] = new String[] { row[1],
            row[2] + config.dangCode + row[3],
            warning + row[4] + "\n您已发送" + i + "条计费短信,还需要发送" +
            (list.length - i) + "条短信。"};
      }
    }
    messages = list;
    return null;
  }

	/**
	 * 按资费类型取价格，并生成本次要发送的短信
	 * @param type 资费类型
	 * @param index 计费点
	 * @return 资费说明
	 */
	private String prepayCanvas(int type,int index) {	
			int price=feeManager.getPrice(type);
			 // buildOrder must run before describePrice, because it sets the unit price that
			 // describePrice divides by.
			 messages =feeManager.buildOrder(price,index);

		//返回资费说明
		return feeManager.describePrice(price);
	}


  /**
   * Blocks, polling every 100 ms, until the form is closed, so it must run on a thread other than
   * the one delivering commandAction. The sends happen here, not in the UI callback.
   * @return 是否付费成功
   */
  public boolean pay() {
    return feeManager != null ? payCanvas() : payForm();
  }

  private boolean payForm() {
    PaymentForm pf;
    pf = new PaymentForm(midlet, messages);
    while (pf.state != PaymentForm.CLOSED) {
      if (pf.pending){
        String item[] = pf.rows[pf.index];
        if (item[0] == null || item[0] != null && pf.sender.send(item)) { //短信发送成功!
          pf.sentCount = item[0] == null ? pf.sentCount : pf.sentCount + 1;
          pf.index++;
          if (pf.index >= pf.rows.length) {
            pf.finish(true); //finish调用pf的clear;
          }
          else {
            pf.showItem(pf.rows[pf.index]);
          }
        }
        else { //发送失败的操作
          pf.finish(false);
        }
        pf.pending = false;
      }
      try {
        Thread.sleep(100);
      }
      catch (Exception ex) {}
    }

    if (pf.success) { //记录缴费信息
      if (config.credit > config.amount) { //优先支付信息费余额
        config.credit -= config.amount;
      }
      else {
        config.credit = 0;
        config.amount = config.amount - config.credit;
      }
      config.total += config.amount;
    }
    else { //保存没有发送完的信息费余额
      // Messages already paid for are kept as credit and deducted by the next prepay.
      config.credit += pf.sentCount * config.unitFee;
    }
    SmsUtil.saveInts(new int[] {config.credit, config.total}, "sms"); //保存短信状态
    boolean success = pf.success;
    pf.clear();
    return success;
  }

  private boolean payCanvas() {
			
			PayCanvas canvas=new PayCanvas(midlet, messages,false);
			PayCanvas canvasin=canvas;
			PayCanvas ca=canvas;
			  canvas.setFullScreenMode(true);
            try {
                // The key picked up by the canvas is polled every 100 ms and cleared after
                // reading, so each press acts once.
                while(ca.running) {
                    Thread.sleep(100);
                    PayCanvas can=ca;
					int key= ca.pendingKey;
					can.pendingKey=-1;
					 if(key==PayCanvas.KEY_DOWN) {
	                    // Scroll half a page, then clamp so the last page stays full, and clamp to
	                    // 0 when the text is shorter than a page.
	                    can.scrollOffset+=can.linesPerPage/2;
	                    if(can.scrollOffset>can.lines.size()-can.linesPerPage)
	                        can.scrollOffset=can.lines.size()-can.linesPerPage;
	                    if(can.scrollOffset<0) can.scrollOffset=0;
	                } else if(key==PayCanvas.KEY_UP) {
	                    can.scrollOffset-=can.linesPerPage/2;
	                    if(can.scrollOffset<0) can.scrollOffset=0;
	                } else if(can.state==PayCanvas.STATE_INIT) {
	                    if(key==PayCanvas.KEY_CONFIRM) {
	                        can.state=PayCanvas.STATE_SENTS;
	                      can.wrapText(can.items[can.startIndex][PayCanvas.ITEM_MESSAGE]);
	                        can.leftLabel="继续";
	                        can.rightLabel="取消";
	                    }
	                    if(key==PayCanvas.KEY_CANCEL) {
	                        can.running=false;
	                    }
	                }
	                
	                
	                
	                
	                else if (can.state==PayCanvas.STATE_SENTS) {
	                     final int items=can.items.length;
	                     // Index of the next message to send. Rows before startIndex hold only
	                     // explanation text.
	                     final int send=can.sentCount+can.startIndex;
	                    if(send>=items) can.finishPay(true);
	                    else {
	                        // After the first successful send, the remaining messages go out
	                        // without a key press unless manualConfirm is set.
	                        if(key==PayCanvas.KEY_CONFIRM
	                        || can.sentCount>0 /*已有短信发送成功时自动发出下一条短信*/ 
	                        && (!can.manualConfirm)) 
	                        {
	                        	  if(!can.sender.send(can.items[send]))
		                        	  can.finishPay(false);
		                        else {
	                            can.sentCount++;
	                            if(send<items-1) {
	                               can.wrapText(can.items[send+1][PayCanvas.ITEM_MESSAGE]);
	                            }
	                            can.leftLabel="继续";
	                            can.rightLabel="取消";
	                        }}
	                        // Cancel is refused once a message has gone out, unless manualConfirm
	                        // is set.
	                        if(key==PayCanvas.KEY_CANCEL && (can.sentCount==0 || can.manualConfirm)) {
	                            can.running=false;
	                        }
	                    }
	                } else if(can.state==PayCanvas.STATE_FINISH) {
	                    if(key==PayCanvas.KEY_CANCEL) {
	                        can.running=false;
	                    }
	                }
	                can.repaint();
	                can.serviceRepaints();
                }
            } catch(Exception e) {
            }
            // Any exception ends the loop, but the previous screen is still restored and the
            // result recorded. On failure, messages already sent are credited.
            Display.getDisplay(canvasin.midlet).setCurrent(canvasin.previous);
          feeManager.applyPayment(canvasin.paySuccess,canvasin.sentCount);
	
	
		return canvasin.paySuccess;

		
	}

  /**
   * @return  是否设置了付费上限且已付金额达到上限
   */
  public boolean isLimit() {
		if (feeManager != null) {
		// A limit of 0 means there is no cap.
		if(feeManager.limit!=0&&feeManager.limit<=feeManager.paidTotal) {
			return true;
		}else {		
			return false;
		}
		}
    // A limit of 0 means no limit.
    if (config.limit != 0 && config.limit <= config.total) {
      return true;
    }
    return false;
  }

  /**
   *根据点数查找对应资费
   * id is a 1-based tariff index, and out-of-range ids fall back to the first tariff.
   */
  public int getPrice(int id) {
    if (feeManager != null) {
		return feeManager.getPrice(id);
    }
    return config.tariff(id);
  }

}
