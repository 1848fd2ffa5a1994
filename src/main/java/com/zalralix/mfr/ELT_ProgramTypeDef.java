/*
 * Struct layout holding 1800 ELT_ChannelsSateTypeDef records in order; the array elements start as
 * null.
 */
package com.zalralix.mfr;

import com.zalralix.mfr.javastruct.StructClass;
import com.zalralix.mfr.javastruct.StructField;

@StructClass
public class ELT_ProgramTypeDef {
    @StructField(order = 0)
    public ELT_ChannelsSateTypeDef[] data = new ELT_ChannelsSateTypeDef[1800];
};
