package com.midenix.numberschallenge.classes;

/**
 * Deals with event at the key board with  {@code onClick} function
 */

public interface OnClickListener {
      /**
       * isPress and value are passed by the keyboard with each click.
       */
      void onClick(boolean isPress, String value);
}
