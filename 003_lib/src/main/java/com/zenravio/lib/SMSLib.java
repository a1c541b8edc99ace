package com.zenravio.lib;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 短信计费入口：init初始化资费信息，prepay生成本次要发送的短信，
 * pay显示计费界面并逐条发送短信。
 */
public class SMSLib {
	/**
	 * These fields are static, so calling init on any instance replaces the shared state for all
	 * instances.
	 */
	private static MIDlet midlet;
	private static FeeManager feeManager;
	private static String[][] messages;
	
	/**
	 *初始化一些信息
	 */
	public void init(MIDlet midlet) {
		this.midlet=midlet;
		this.feeManager=new FeeManager();
		this.feeManager.init(midlet);
	}

	/**
	 * 按资费类型取价格，并生成本次要发送的短信
	 * @param type 资费类型
	 * @param index 计费点
	 * @return 资费说明
	 */
	public String  prepay(int type,int index) {	
			int price=feeManager.getPrice(type);
			 // buildOrder must run before describePrice, because it sets the unit price that
			 // describePrice divides by.
			 messages =feeManager.buildOrder(price,index);

		//返回资费说明
		return feeManager.describePrice(price);
	}
/**
 * @return 是否付费成功
 */
	public boolean pay() {
			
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
		// A limit of 0 means there is no cap.
		if(feeManager.limit!=0&&feeManager.limit<=feeManager.paidTotal) {
			return true;
		}else {		
			return false;
		}
	}
	/**
	 *根据点数查找对应资费
	 */
	public int getPrice(int sms) {
		return feeManager.getPrice(sms);
	}

}
