/*
 * Builds two fixed lists of PopMyOrderDay entries in the constructor, each entry holding only a
 * name and a string id, and hands them out through getters. Each new instance fills its own lists,
 * so instances share no entries. The getters return the lists themselves, so a caller that adds or
 * removes entries changes what later getter calls on that instance see.
 */
package com.brinetro.util;

import com.brinetro.bean.PopMyOrderDay;

import java.util.ArrayList;

public class ClassifyUtils {
    /**
     * Holds thirteen entries after construction, in the order they are added below. The setter can
     * swap this list for another one.
     */
    private ArrayList<PopMyOrderDay> hKeepClassifys = new ArrayList<PopMyOrderDay>();
    /**
     * Holds five entries after construction. No method replaces this list, so it changes only
     * through edits to the list the getter returns.
     */
    private ArrayList<PopMyOrderDay> healthClassifys = new ArrayList<PopMyOrderDay>();

    /**
     * Each entry is built the same way: make a new object, set its name, set its id, then append
     * it to one of the lists. To add a category, repeat that pattern and choose its list. List
     * position follows the order of the add calls, not the id values.
     */
    public ClassifyUtils() {
        //家政
        PopMyOrderDay popMyOrderDay1 = new PopMyOrderDay();
        popMyOrderDay1.setName("家政");
        popMyOrderDay1.setId("201509090001");
        hKeepClassifys.add(popMyOrderDay1);
        //开锁
        PopMyOrderDay popMyOrderDay2 = new PopMyOrderDay();
        popMyOrderDay2.setName("开锁换锁");
        popMyOrderDay2.setId("201509090003");
        hKeepClassifys.add(popMyOrderDay2);
        //保洁
        PopMyOrderDay popMyOrderDay3 = new PopMyOrderDay();
        popMyOrderDay3.setName("保洁");
        popMyOrderDay3.setId("201509090004");
        hKeepClassifys.add(popMyOrderDay3);
        //维修
        PopMyOrderDay popMyOrderDay4 = new PopMyOrderDay();
        popMyOrderDay4.setName("维修");
        popMyOrderDay4.setId("201509090006");
        hKeepClassifys.add(popMyOrderDay4);
        //搬家搬运
        PopMyOrderDay popMyOrderDay5 = new PopMyOrderDay();
        popMyOrderDay5.setName("搬家搬运");
        popMyOrderDay5.setId("201509090007");
        hKeepClassifys.add(popMyOrderDay5);
        //装修
        PopMyOrderDay popMyOrderDay6 = new PopMyOrderDay();
        popMyOrderDay6.setName("装修");
        popMyOrderDay6.setId("201509090008");
        hKeepClassifys.add(popMyOrderDay6);
        //废品回收
        PopMyOrderDay popMyOrderDay7 = new PopMyOrderDay();
        popMyOrderDay7.setName("废品回收");
        popMyOrderDay7.setId("201509090009");
        hKeepClassifys.add(popMyOrderDay7);
        //干洗养护
        PopMyOrderDay popMyOrderDay8 = new PopMyOrderDay();
        popMyOrderDay8.setName("干洗养护");
        popMyOrderDay8.setId("201509090010");
        hKeepClassifys.add(popMyOrderDay8);
        //配送
        PopMyOrderDay popMyOrderDay9 = new PopMyOrderDay();
        popMyOrderDay9.setName("配送");
        popMyOrderDay9.setId("201509090011");
        hKeepClassifys.add(popMyOrderDay9);
        //保姆
        PopMyOrderDay popMyOrderDay10 = new PopMyOrderDay();
        popMyOrderDay10.setName("保姆");
        popMyOrderDay10.setId("201509090012");
        hKeepClassifys.add(popMyOrderDay10);
        //钟点工
        PopMyOrderDay popMyOrderDay11 = new PopMyOrderDay();
        popMyOrderDay11.setName("钟点工");
        popMyOrderDay11.setId("201509090013");
        hKeepClassifys.add(popMyOrderDay11);
        //园林盆栽
        PopMyOrderDay popMyOrderDay12 = new PopMyOrderDay();
        popMyOrderDay12.setName("园林盆栽");
        popMyOrderDay12.setId("201509090014");
        hKeepClassifys.add(popMyOrderDay12);
        //家具定制
        PopMyOrderDay popMyOrderDay13 = new PopMyOrderDay();
        popMyOrderDay13.setName("家具定制");
        popMyOrderDay13.setId("201509090015");
        hKeepClassifys.add(popMyOrderDay13);
        //健康
        PopMyOrderDay popMyOrderDay14 = new PopMyOrderDay();
        popMyOrderDay14.setName("健康");
        // Ids are not ordered across the two lists, since this id sorts before most ids in the
        // list above. Code that needs id order must sort the entries itself.
        popMyOrderDay14.setId("201509090002");
        healthClassifys.add(popMyOrderDay14);
        //医院
        PopMyOrderDay popMyOrderDay15 = new PopMyOrderDay();
        popMyOrderDay15.setName("医院");
        popMyOrderDay15.setId("201509090016");
        healthClassifys.add(popMyOrderDay15);
        //保健
        PopMyOrderDay popMyOrderDay16 = new PopMyOrderDay();
        popMyOrderDay16.setName("保健");
        popMyOrderDay16.setId("201509090017");
        healthClassifys.add(popMyOrderDay16);
        //美容
        PopMyOrderDay popMyOrderDay17 = new PopMyOrderDay();
        popMyOrderDay17.setName("美容");
        popMyOrderDay17.setId("201509090018");
        healthClassifys.add(popMyOrderDay17);
        //体检
        PopMyOrderDay popMyOrderDay18 = new PopMyOrderDay();
        popMyOrderDay18.setName("体检");
        popMyOrderDay18.setId("201509090019");
        healthClassifys.add(popMyOrderDay18);
    }

    /**
     * Returns the list itself, not a copy.
     */
    public ArrayList<PopMyOrderDay> getHKeepClassifys() {
        return hKeepClassifys;
    }

    /**
     * Replaces only the first list, and the health list keeps its own entries. Passing null makes
     * getHKeepClassifys return null from then on.
     */
    public void setClassifys(ArrayList<PopMyOrderDay> hKeepClassifys) {
        this.hKeepClassifys = hKeepClassifys;
    }

    /**
     * Returns the list itself, so edits made by a caller persist on this instance.
     */
    public ArrayList<PopMyOrderDay> getHealthClassifys() {
        return healthClassifys;
    }
}
