/*
 * Plain holder for one letter_id string, set through the one-argument constructor or the setter
 * and read back by the getter.
 */
package com.velvefen.express.ui.index.operation;

public class ToJson {
    private String letter_id;

    public ToJson(String letter_id){
        this.letter_id=letter_id;
    }
    public ToJson(){
    }

    public String getLetter_id() {
        return letter_id;
    }

    public void setLetter_id(String letter_id) {
        this.letter_id = letter_id;
    }
}
