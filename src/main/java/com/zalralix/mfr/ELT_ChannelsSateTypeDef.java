/*
 * Struct layout of a short followed by a byte, packed in that field order.
 */
package com.zalralix.mfr;

import com.zalralix.mfr.javastruct.StructClass;
import com.zalralix.mfr.javastruct.StructField;

@StructClass
public class ELT_ChannelsSateTypeDef {
  @StructField(order = 0)
  public short  set1;
  @StructField(order = 1)
  public  byte  set2;
};
