/*
 * Mutable item for an accent or language choice list. It holds an id, a display name and a
 * selected flag that callers toggle through setIsSelect.
 */
package com.cyvivia.domain;

/**
 * 口音/语种
 */
public class Lanuage {

    private int Id;
    private String name;
    private boolean isSelect;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        this.Id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
