/*
 * Holds one air conditioner read from XML by XStream. oid, channel and name are read from
 * attributes of the element. Mode, temperature, both ranges and heatEnable are unannotated fields,
 * which XStream maps to child elements of the same name.
 */
package com.fendatra.main.net.response;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.io.Serializable;

/**
 * 空调：模式 tmode (0 制冷, 1 制热)，温度 value，制冷范围 min..max，制热范围 minHeat..maxHeat
 */
public class AirData implements Serializable {
    @XStreamAlias("oid")
    @XStreamAsAttribute
    public String oid;

    @XStreamAlias("channel")
    @XStreamAsAttribute
    public String channel;

    @XStreamAlias("name")
    @XStreamAsAttribute
    public String name;

    public int tmode;

    public int value;

    public int min;

    public int max;

    public int minHeat;

    public int maxHeat;

    public boolean heatEnable;

    public String getName() {
        return name;
    }
}
