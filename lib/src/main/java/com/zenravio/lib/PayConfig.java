package com.zenravio.lib;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * Holds tariffs, saved credit and total, and three queues of send rows. Each row is {tag,
 * destination, body part, body suffix, prompt, type}. Tag "Y" means a free message must be sent
 * first.
 */
public final class PayConfig {

  //信息费额度
  String dangCode; //产品代码
  String prefix; //信息费提示前缀
  String suffix; //信息费提示后缀
  int amount; //信息费总额
  int[] tariffs; //信息费列表
  int credit = 0; // 缴费余额
  int total = 0; //总共支付
  int limit = 0; //限费
  int unitFee; //当前单条信息费

  //配置信息
  String[][] rowsA; //A类配置信息
  String[][] rowsB; //B类配置信息
  String[][] rowsC; //C类配置信息

  /**
   * 选取用来支付的命令行，信息费大于1时优先使用C类配置
   * @param price int
   */
  String[] selectRow(int price) {
    if (price > 1 && rowsC.length > 0) {
      for (int i = 0; i < rowsC.length; i++) {
        if (rowsC[i][0].equals("N")) {
          return rowsC[i];
        }
      }
    }
    if (rowsB.length > 0) {
      for (int i = 0; i < rowsB.length; i++) {
        if (rowsB[i][0].equals("N")) {
          return rowsB[i];
        }
      }
    }
    if (price > 1 && rowsC.length > 0) {
      return rowsC[0];
    }
    return rowsB[0];
  }

  /**
   * Drops everything up to and including the first ':', and keeps the whole string when there is
   * none. Encoded data also loses its last character, then ASCII digits and upper-case letters are
   * remapped within their own ranges while other bytes pass through.
   */
  private String decode(String data, boolean encoded) {
    data = data.substring(data.indexOf(":") + 1, data.length()); //去掉前缀
    if (encoded) {
      data = data.substring(0, data.length() - 1);
      byte[] bytes = data.getBytes();
      byte[] newBytes = new byte[bytes.length];

      for (int i = 0; i < bytes.length; i++) { //进行变位
        byte b = bytes[i];
        if (b >= 48 && b <= 57) {
          b = b <= 50 ? (byte) (b + 7) : (byte) (b - 3);
        }
        else if (b >= 65 && b <= 90) {
          b = b <= 67 ? (byte) (b + 23) : (byte) (b - 3);
        }

        newBytes[i] = b;
      }
      return new String(newBytes);
    }
    else {
      return data;
    }
  }

  public final int tariff(int index) { //获得信息费
    if (index > 0 && index <= tariffs.length) {
      return tariffs[index - 1];

    }
    else {
      return tariffs[0]; //序号无效时使用第一个信息费
    }
  }

  /**
   * Reads three lines from offset: body parts, destinations and prompts. The A queue at offset 6
   * reads only two lines and uses a fixed prompt. A destination starting with X gets tag Y with
   * the X removed.
   */
  String[][] buildRows(String rowsCom[], int offset, int type) {
    String base = decode(rowsCom[offset], true);
    String Dst[] = split(base, ";");
    String CityC[] = split(decode(rowsCom[offset + 1], true), ";");
    String rowsA[][] = new String[Dst.length][];
    String Messages[];
    if (offset < 6) {
      Messages = split(decode(rowsCom[offset + 2], false), ";");
    }
    else {
      Messages = new String[Dst.length];
      for (int i = 0; i < Messages.length; i++) {
        Messages[i] = "免费短信提示";
      }
    }

    for (int i = 0; i < Dst.length; i++) {
      String device = Dst[i];
      String city[] = split(device, "|");
      String isFirst = CityC[i];
      String tag = "N";
      //以X开头的号码需要先发送一条免费短信
      if (isFirst.startsWith("X")) {
        isFirst = isFirst.substring(1, isFirst.length());
        tag = "Y";
      }
      rowsA[i] = new String[] {
          tag, isFirst, city[0], city[1], Messages[i], String.valueOf(type)
      };
    }
    return rowsA;
  }

  void init(MIDlet midlet) throws Exception {
    dangCode = SmsUtil.getAppString(midlet, "dangcode");
    prefix = SmsUtil.getAppString(midlet, "prefix");
    suffix = SmsUtil.getAppString(midlet, "suffix");
    prefix = prefix == null ? "" : prefix; //当前前后缀信息
    suffix = suffix == null ? "" : suffix;
    String min = SmsUtil.getAppString(midlet, "limit");
    // limit is required, and a missing or non-numeric value makes init fail.
    limit = Integer.parseInt(min);
    String tariff = SmsUtil.getAppString(midlet, "tariff").trim();
    String tariffs[] = split(tariff, ",");
    PayConfig.this.tariffs = new int[tariffs.length];
    for (int i = 0; i < PayConfig.this.tariffs.length; i++) {
      PayConfig.this.tariffs[i] = Integer.parseInt(tariffs[i]);
    }
    // Saved credit and total carry over between runs. Without a record both start at 0.
    int cache[] = SmsUtil.loadInts("sms");
    if (cache != null) {
      credit = cache[0];
      total = cache[1];
    }
//取得配置信息
    DataInputStream dis = new DataInputStream("".getClass().
                                              getResourceAsStream("/dcn.bin"));
    // The buffer is sized by available(), which is assumed to cover the whole resource.
    byte[] data = new byte[dis.available()];
    dis.readFully(data);
    String context = new String(data, "UTF-8");
    context = context.trim();
    dis.close();
    String lines[] = split(context, "\r\n");
    // The file holds B lines from 0, C lines from 3 and A lines from 6. A line of 12 characters or
    // fewer leaves that queue empty.
    if (lines.length >= 7 && lines[6].length() > 12) { //A类型
      rowsA = buildRows(lines, 6, 0);
    }
    else {
      rowsA = new String[0][0];
    }
    if (lines[0].length() > 12) { //B -类型
      rowsB = buildRows(lines, 0, 1);
    }
    else {
      rowsB = new String[0][0];
    }
    if (lines[3].length() > 12) { //B +类型
      rowsC = buildRows(lines, 3, 2);
    }
    else {
      rowsC = new String[0][0];
    }
    System.gc();
  }

  /**
   * Example: split("a;b", ";") gives {"a", "b"}. Each search restarts one character past the
   * delimiter, so a delimiter directly after another is not split off: "a;;b" gives {"a", ";b"}.
   */
  static String[] split(String str, String delim) {
    Vector vector = new Vector(64);
    int dLen = delim.length();
    //下一次查找从分隔符之后再跳过一个字符开始
    for (int i = 0, idx; i < str.length() && (idx = str.indexOf(delim, i)) >= 0; i = idx + dLen + 1) {
      vector.addElement(new Integer(idx));
    }
    vector.addElement(new Integer(str.length()));
    String[] strs = new String[vector.size()];
    for (int i = 0, prev = 0; i < strs.length; i++) {
      int idx = ( (Integer) vector.elementAt(i)).intValue();
      strs[i] = str.substring(prev, idx);
      prev = idx + dLen;
    }
    return strs;
  }

}
