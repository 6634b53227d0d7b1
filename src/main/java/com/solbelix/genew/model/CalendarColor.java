/*
 * Holds a calendar's background color, font color and display name as public mutable fields; clone
 * copies them shallowly, and each is an immutable string.
 */
package com.solbelix.genew.model;

public class CalendarColor implements Cloneable{

    public CalendarColor() {}

    public CalendarColor(String background, String font, String name){
        this.background = background;
        this.font = font;
        this.name = name;
    }

    public String background;
    public String font;
    public String name;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
