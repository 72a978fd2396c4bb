/*
 * Holds a numbered, titled group together with a list of numbered items that each carry a name and
 * a note; the constructor leaves items null until a caller assigns a list.
 */
package app.model;

import java.util.ArrayList;

public class Group {
    public int number;
    public String title;
    public ArrayList<Item> items;

    public Group(int number, String title) {
        this.number = number;
        this.title = title;
    }

    public static class Item {
        public int number;
        public String name;
        public String note;

        public Item(int number, String name, String note) {
            this.number = number;
            this.name = name;
            this.note = note;
        }
    }
}
