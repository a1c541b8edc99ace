package com.zenravio.lib;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * Confirmation screen that moves through WAITING, FINISHED and CLOSED. The UI callback only raises
 * pending, and the polling loop in SMSLib performs each send.
 */
public final class PaymentForm
    implements CommandListener {
  static final int CLOSED = 0; //已返回原先的界面
  static final int WAITING = 1; //等待用户确认
  static final int FINISHED = 2; //显示发送结果

  private Form form;
  private MIDlet midlet;
  private Displayable previous;
  private Command okCommand;
  private Command cancelCommand;

  SMSSender sender = new SMSSender();
  String[][] rows;
  int index; //当前发送的消息的序号
  int sentCount; //发送短信数目
  boolean pending; //用户已确认，等待发送
  int state = CLOSED;
  boolean success; //发送是否成功

  public PaymentForm(MIDlet midlet, String[][] rows) {
    this.rows = rows;
    state = WAITING;
    form = new Form("缴费提示");
    index = 0;
    sentCount = 0; //初始化
    form.setCommandListener(this);
    String[] row = rows[0];
    // A single prompt-only row has nothing to send, so it skips confirmation and is reported as
    // finished successfully.
    if (row[0] == null && row[1] == null && rows.length == 1) {
      clear();
      state = FINISHED;
      success = true;
      form.append(row[2]);
      okCommand = new Command("返回", Command.OK, 1);
      form.addCommand(okCommand);
    }
    else {
      showItem(row); //显示当前短信的提示
    }
    // The previous screen is captured before the form replaces it, so the return command can
    // restore it.
    previous = Display.getDisplay(midlet).getCurrent(); //取得原先的可显示对象
    Display.getDisplay(midlet).setCurrent(form); //显示支付形式
    this.midlet = midlet;
  }

  public final void commandAction(Command command, Displayable displayable) {
    int commandType = command.getCommandType();
    switch (state) {
      case WAITING:
        // pending is cleared only by the sending loop, so repeated OK presses during a send are
        // ignored.
        if (commandType == Command.OK && !pending) { //用户确认发送
          pending = true;
        }
        if (commandType == Command.CANCEL && !pending) {//发送过程中不响应取消
          finish(false);
        }
        break;

      case FINISHED:
        if (commandType == Command.OK) {
          Display.getDisplay(midlet).setCurrent(previous);
          state = CLOSED;
        }
        break;
    }
  }

  /**
   * Commands are recreated on each call, and clear removes the old ones first so none accumulate.
   */
  void showItem(String[] row) {
    clear();
    form.append(row[2]);
    if (row[0] == null) {
      okCommand = new Command("继续", Command.OK, 1);
      cancelCommand = new Command("取消", Command.CANCEL, 1);
    }
    else {
      okCommand = new Command("点播", Command.OK, 1);
      cancelCommand = new Command("取消", Command.CANCEL, 1);
    }
    if (okCommand != null) {
      form.addCommand(okCommand);
    }
    if (cancelCommand != null) {
      form.addCommand(cancelCommand);
    }
  }

  public final void clear() {
    form.deleteAll();
    if (cancelCommand != null) {
      form.removeCommand(cancelCommand);
    }
    if (okCommand != null) {
      form.removeCommand(okCommand);
    }
    cancelCommand = null;
    okCommand = null;
  }

  void finish(boolean success) {
    state = FINISHED;
    this.success = success;
    clear(); //清除之前的内容和命令
    if (success) {
      form.append("发送成功.\n");
    }
    else {
      form.append("发送失败,缴费记录已保存.");
    }
    // index advances past every processed row, including prompt-only ones, while sentCount counts
    // only real sends.
    if (index > 0) { //至少已处理过一条短信
      form.append("本次成功发送" + sentCount + "条短信.");
    }
    okCommand = new Command("返回", Command.OK, 1);
    form.addCommand(okCommand);
  }
}
