/*
 * Holds one template parameter: its type code, format, content, name, visibility and an optional
 * description. getDescribe falls back to the content text, and getParamTypeMajor takes the upper
 * half of the type code.
 */
package com.jalrotro.kommander.model;

public class TempMode {
    private int paramType;
    private int paramFormat;
    private String content;
    private String name;
    private boolean bVisible;

    private String describe;

    public TempMode() {
    }

    public String getDescribe() {
        // A null describe yields content, so the result is null only when both are null.
        return describe != null ? describe : content;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public boolean isbVisible() {
        return bVisible;
    }

    public void setbVisible(boolean bVisible) {
        this.bVisible = bVisible;
    }

    public int getParamType() {
        return paramType;
    }

    // paramType 的高16位
    public int getParamTypeMajor() {
        // E.g. paramType 0x00030005 gives 3; the unsigned shift keeps the result in 0..65535 even
        // for a negative type.
        return (paramType >>> 16) & 0x0000ffff;
    }

    public void setParamType(int paramType) {
        this.paramType = paramType;
    }

    public int getParamFormat() {
        return paramFormat;
    }

    public void setParamFormat(int paramFormat) {
        this.paramFormat = paramFormat;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "TempMode{" +
                "paramType=" + paramType +
                ", paramFormat=" + paramFormat +
                ", content='" + content + '\'' +
                ", name='" + name + '\'' +
                ", bVisible=" + bVisible +
                ", describe='" + describe + '\'' +
                '}';
    }
}
