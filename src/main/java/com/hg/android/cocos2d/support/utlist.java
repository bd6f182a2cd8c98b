/*
 * Maintains doubly linked lists of scheduler entries. head.prev points at the tail, the tail's
 * next is null, and a lone element's prev points at itself. Each method returns the possibly
 * changed head, which the caller must store in place of the old one.
 */
package com.hg.android.cocos2d.support;

import com.hg.android.cocos2d.CCScheduler.tListEntry;

public class utlist {
    
    /* Prepend an element to head. */
    public static tListEntry DL_PREPEND(tListEntry head,  tListEntry add) {
      add.next = head;
      if (head!=null) {
        add.prev = head.prev;
        head.prev = add;
      } else {
        // A single element is its own tail.
        add.prev = add;
      }
      return add;
    }    
    
    /* Append an element to the list. */
    public static tListEntry DL_APPEND(tListEntry head,  tListEntry add) {
      if (head!=null) {
        add.prev = head.prev;
        head.prev.next = add;
        head.prev = add;
        add.next = null;
      } else {
        add.prev = add;
        add.next = null;
        head = add;
      }
      return head;
    }
    
    /* Delete assumes that del is in the list. */
    public static tListEntry  DL_DELETE(tListEntry head, tListEntry del) {
   	  tListEntry _tmp, _copy, _del;
	  _del = del;
	  _copy = head;
      // Only a lone element is its own prev, so deleting it empties the list.
      if (_del.prev == _del) {
    	  head = null;
      } else if (_del==_copy) {
        head = _del.next;
        head.prev = _del.prev;
      } else {
        _tmp = _del.prev;
        _del.prev.next = _del.next;
        if (_del.next!=null) {
          _del.next.prev = _tmp;
        } else {
          // Removing the tail moves head.prev back to the new last element.
          _copy.prev = _tmp;
        }
      }
      return head;
    }


}
