/*
 * An immutable menu entry made through its nested Builder: each with call stores one value and
 * returns the same builder so the calls chain, and build copies the three values into a new entry
 * whose fields are final.
 */
package com.valvovia.smartremote.remotecontrol.cast.models;

/**
 * One entry of the content menu: its key name ("Images", "Videos", ...), the text shown and the
 * icon drawable. Built with {@link Builder}.
 */
public class ModelCommonMenu {
    private final String menuname;
    private final String menudisplayname;
    private final int menuicon;

    private ModelCommonMenu(Builder builder) {
        this.menuname = builder.menuname;
        this.menudisplayname = builder.menudisplayname;
        this.menuicon = builder.menuicon;
    }

    public String getMenuname() {
        return menuname;
    }

    public String getMenudisplayname() {
        return menudisplayname;
    }

    public int getMenuicon() {
        return menuicon;
    }

    public static class Builder {
        private String menuname;
        private String menudisplayname;
        private int menuicon;

        public Builder withMenuname(String menuname) {
            this.menuname = menuname;
            return this;
        }

        public Builder withmenudisplayname(String menudisplayname) {
            this.menudisplayname = menudisplayname;
            return this;
        }

        public Builder withMenuicon(int menuicon) {
            this.menuicon = menuicon;
            return this;
        }

        /**
         * Copies the builder's current values, so one builder can make several entries and later
         * with calls leave earlier entries unchanged; a value never set stays null or 0.
         */
        public ModelCommonMenu build() {
            return new ModelCommonMenu(this);
        }
    }
}
