/*
 * Gathers one day's entries for display: diaries in a list, and other items in a map keyed by
 * integer slot. addItem without an index appends after the largest key, while the indexed form
 * places an item at a given slot or replaces one. getAll flattens everything into one list grouped
 * by type, with each group in key order. clear empties both collections so that the instance can
 * be reused.
 */
package com.solbelix.genew.model;

import com.solbelix.genew.util.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.TreeSet;

public class DailyItem {
    public void clear(){
        diaryModelList.clear();
        itemList.clear();
    }

    private ArrayList<DiaryModel> diaryModelList = new ArrayList<>();
    private HashMap<Integer, Object> itemList = new HashMap<>();

    public void addDiary(DiaryModel m){
        diaryModelList.add(m);
    }

    public int addItem(Object o){
        int index = 0;
        if(itemList.keySet().size() == 0)
            itemList.put(index, o);
        else {
            // The new key is one past the largest existing key, and gaps are never refilled: with
            // keys {0, 2, 5} the next key is 6.
            int last = Collections.max(itemList.keySet());
            index = last + 1;
            itemList.put(index, o);
        }

        return index;
    }

    public int addItem(Object o, int i){
        // Any object already at i is replaced; later automatic adds still go past the maximum key.
        itemList.put(i, o);
        return i;
    }

    public int getLastItemIndex(){
        // Returns 0 both when there are no items and when 0 is the only key, so callers cannot
        // tell those cases apart from this value.
        return itemList.size() <= 0 ? 0 : Collections.max(itemList.keySet());
    }

    public Object getItemAt(int index){
        return itemList.get(index);
    }

    // Order: all-day or multi-day schedules, same-day timed schedules, todos, goals, diaries
    public ArrayList<Object> getAll(){

        ArrayList<Object> returnList = new ArrayList<>();

        // A HashMap has no order, so the keys are sorted into ascending order once and reused by
        // each pass.
        TreeSet<Integer> trees = new TreeSet<>(itemList.keySet());

        for(int i : trees){
            Object o = itemList.get(i);

            if(o instanceof ScheduleModel){
                ScheduleModel sm = (ScheduleModel)o;

                // This pass takes all-day schedules and schedules that span more than one day; the
                // next pass takes exactly the rest, so each schedule is listed once.
                if( sm.isAllday() || (!sm.isAllday() && !DateUtil.isSameDay(sm.getStartDate(), sm.getEndDate())) )
                    returnList.add(o);
            }
        }

        for(int i : trees){
            Object o = itemList.get(i);

            if(o instanceof ScheduleModel){
                ScheduleModel sm = (ScheduleModel)o;

                if(!sm.isAllday() && DateUtil.isSameDay(sm.getStartDate(), sm.getEndDate()))
                    returnList.add(o);
            }
        }

        for(int i : trees){
            Object o = itemList.get(i);

            if(o instanceof TodoModel)
                returnList.add(o);
        }

        for(int i : trees){
            Object o = itemList.get(i);

            if(o instanceof GoalModel)
                returnList.add(o);
        }

        // Diaries come last, in the order they were added.
        returnList.addAll(diaryModelList);

        return returnList;
    }

    public boolean isEmpty(){
        return diaryModelList.size() == 0 && itemList.size() == 0 ? true : false;
    }

    public boolean isDiaryEmpty() {
        return diaryModelList.size() == 0 ? true : false;
    }
}
