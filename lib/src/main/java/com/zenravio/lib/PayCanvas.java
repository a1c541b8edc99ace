/*
 * Full-screen confirmation and status display for an SMS payment. The constructor takes the rows
 * built by FeeManager, wraps the first row's message into lines and replaces the current
 * Displayable, keeping it in previous. Key codes and the on-screen size come from the binary
 * "/edition" resource. keyPressed and pointerPressed only record an abstract action in pendingKey.
 * paint draws the page of lines starting at scrollOffset, the soft key labels and scroll arrows.
 * finishPay switches to the finish state with a result message.
 */
package com.zenravio.lib;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class PayCanvas extends Canvas {
    static final int STATE_INIT=0,STATE_SENTS=1,STATE_FINISH=2;
    // 按键和触屏转换成的操作
    static final int KEY_CONFIRM=1,KEY_CANCEL=2,KEY_UP=3,KEY_DOWN=4;
    boolean running=true;
    int state=STATE_INIT;
    int sentCount;
    int startIndex;
    /**
     * Rows of {number, second field, message}; ITEM_MESSAGE selects the message column.
     */
    String[][] items;
    Displayable previous;
    boolean manualConfirm;
    Vector lines=new Vector();
    MIDlet midlet;
    SMSSender sender;
    String leftLabel,rightLabel;
    boolean paySuccess;
    private int width,height,upKey,downKey,confirmKey,cancelKey;
    int pendingKey;
    private int charWidth,lineHeight;
    int linesPerPage;
    private Font font;
    int scrollOffset;
    public PayCanvas(MIDlet midlet,String[][] items,boolean isIntroduce) {
        font=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
        this.midlet=midlet;
        // STATE_INIT is 0 here, used as the index of the first row.
        String[] item0 = items[PayCanvas.STATE_INIT];
        manualConfirm=false;
        // Both are still 0 in a new instance, so the layout is always loaded; midlet and font must
        // already be set because loadLayout reads both.
        if(width==0 && height==0)
            loadLayout();
        // A single row with no number and no name is the fully credited order from
        // FeeManager.buildOrder, so the screen opens as already finished and paid.
        if(item0[0]==null && item0[1]==null && items.length==1) {
            state=STATE_FINISH;
            paySuccess=true;
            wrapText(item0[ITEM_MESSAGE]);
            rightLabel="返回";
        } else {
        	wrapText(item0[ITEM_MESSAGE]);
            // A first row without number and name only carries text, so sending starts at row 1.
            if(item0[0]==null && item0[1]==null) {
                state=STATE_INIT;
                startIndex=1;
            } else {
                state=STATE_SENTS;
            }
            leftLabel="继续";
            rightLabel="取消";
        }
        sender=new SMSSender();
        this.items = items;
        // The current screen is saved before setCurrent replaces it.
        previous=Display.getDisplay(this.midlet).getCurrent();
        Display.getDisplay(this.midlet).setCurrent(this);
    }
    
    private void loadLayout() {
        try {
            // Layout: an int that is skipped, a short record count, then records of a short
            // edition id and six shorts (confirm, cancel, up, down keys, width, height). The scan
            // stops at the record matching the "edition" property. Any exception ends loading
            // silently, and fields not yet read stay 0.
            DataInputStream in=
                new DataInputStream(getClass().getResourceAsStream("/edition"));
            in.readInt();
            int edition=Integer.parseInt(midlet.getAppProperty("edition"));
            short count=in.readShort();
            for(int i=0; i<count; i++) {
                if(in.readShort()==edition) break;
                in.skipBytes(12);
            }
            confirmKey=in.readShort();
            cancelKey=in.readShort();
            upKey=in.readShort();
            downKey=in.readShort();
            width=in.readShort();
            height=in.readShort();
            // A zero size in the record falls back to the "w,h" Nokia display size property, else
            // to the canvas size.
            if(width==0 || height==0) {
            	String search;
                if((search=midlet.getAppProperty("Nokia-MIDlet-Original-Display-Size"))!=null){
                    String[] sizes=SmsUtil.split(search, ",");
                    width=Integer.parseInt(sizes[0]);
                    height=Integer.parseInt(sizes[1]);
                } else {
                    width=getWidth();
                    height=getHeight();
                }
            }
            // The width of a wide CJK character is the layout unit. With charWidth 12, lineHeight
            // is 18, and height 320 gives (320-48)/18 = 15 lines per page after reserving four
            // units for margin and bottom bar.
            int fontWidth=font.charWidth('啊');
            charWidth=fontWidth;
            lineHeight=fontWidth+fontWidth/2;
            
            linesPerPage=(height-(charWidth<<2))/lineHeight;
            in.close();
        } catch(Exception e) {
            // ignore
	    }
    }
    
    public final void keyPressed(int keyCode) {
        if(keyCode==confirmKey) {
            pendingKey=KEY_CONFIRM;
        } else if(keyCode==cancelKey) {
            pendingKey=KEY_CANCEL;
        } else if(keyCode==upKey) {
            pendingKey=KEY_UP;
        } else if(keyCode==downKey) {
            pendingKey=KEY_DOWN;
        }
    }
    protected final void pointerPressed(int x, int y) {
        // Only the bottom three units react. With width 240 and charWidth 12: x between 108 and
        // 132 scrolls (lower half down, upper half up), x above 192 cancels, x below 48 confirms.
        if(y<height-charWidth*3) return;
        if(x>width/2-charWidth && x<width/2+charWidth) { // center
            if(y>height-charWidth*3/2) {
                pendingKey=KEY_DOWN; // down
            } else {
                pendingKey=KEY_UP; // up
            }
        } else if(x>width-(charWidth<<2)) { // right
            pendingKey=KEY_CANCEL;
        } else if(x<(charWidth<<2)) { // left
            pendingKey=KEY_CONFIRM;
        }
    }
    protected final void paint(Graphics g) {
        g.setFont(font);
        g.setColor(0x000000);
        g.fillRect(0, 0, width, height);
        g.setColor(0xF2DB8A);
        for(int i=scrollOffset,y=0; i<scrollOffset+linesPerPage && i<lines.size();i++,y++)
            g.drawString((String)lines.elementAt(i), charWidth, charWidth+y*lineHeight, Graphics.TOP|Graphics.LEFT);
        if(leftLabel!=null)
            g.drawString(leftLabel, charWidth, height-(charWidth<<1), Graphics.TOP|Graphics.LEFT);
        if(rightLabel!=null)
            g.drawString(rightLabel, width-charWidth, height-(charWidth<<1), Graphics.TOP|Graphics.RIGHT);
        // Arrows are centered in the bottom bar; down shows while lines remain below the page, up
        // while scrolled past the top.
        final int cy=height-charWidth*3/2;
        final int cx=width/2;
        final int al=charWidth/2; // arrow length
        final int at=2; // arrow top
        if(scrollOffset+linesPerPage<lines.size()) { // down
            g.drawLine(cx,cy+al+at,cx+al,cy+at);
            g.drawLine(cx+al,cy+at,cx-al,cy+at);
            g.drawLine(cx-al,cy+at,cx,cy+al+at);
        }
        if(scrollOffset>0) { // up
            g.drawLine(cx,cy-al-at,cx-al,cy-at);
            g.drawLine(cx-al,cy-at,cx+al,cy-at);
            g.drawLine(cx+al,cy-at,cx,cy-al-at);
        }
    }

    void finishPay(boolean success) {
        String message;
        state=STATE_FINISH;
        paySuccess=success;
        // The text depends on whether any message went out and whether the payment completed;
        // leftLabel is cleared so only "返回" remains.
        if(sentCount>0) {
        	message="本次成功发送"+sentCount+"条短信";
        	if(success) {
        		message+= "\n\n缴费成功\n记录还未保存，请按返回键保存记录并继续游戏";
        	} else {
        		message+= "\n\n缴费未完成\n记录已保存，可下次续缴";
        		
        	}
        } else {
        	message="缴费失败";
        }
        wrapText(message);
        leftLabel=null;
        rightLabel="返回";
    }
    /**
     * Greedy wrap: a line ends when the next character would pass the width minus both margins, or
     * at '\n', which is dropped. With width 240 and 12-pixel characters that is 18 per line. The
     * last partial line is always added, so empty text gives one empty line, and scrolling
     * restarts at the top.
     */
    void wrapText(String text) {
        StringBuffer line=new StringBuffer();
        int ch,offset=0,cw=0,w=0;
        lines.removeAllElements();
        final int tw=width-(charWidth<<1);
        while(offset<text.length()) {
            ch=text.charAt(offset++);
            w=font.charWidth((char)ch);
            if(cw+w>tw || ch=='\n') {
                lines.addElement(line.toString());
                line.setLength(0);
                cw=0;
                if(ch=='\n') continue;
            }
            cw+=w;
            line.append((char)ch);
        }
        lines.addElement(line.toString());
        scrollOffset=0;
    }
    static final int ITEM_MESSAGE=2;
}
