/*
 * Base for list entries holding the title and subtitle that ItemListAdapter shows, with a locked
 * value kept only when the three-argument constructor is used.
 */
package com.almelin.android.listnote;

/* Implements abstract title and subtitle */
public abstract class ListItem
{
        public ListItem(String title, String subtitle)
        {
                this.title   = title;
                this.subtitle = subtitle;
        }
        /**
         * The two-argument constructor leaves locked null; this one stores it alongside title and
         * subtitle.
         */
        public ListItem(String title, String subtitle, String locked)
        {
                this.title    = title;
                this.subtitle = subtitle;
                this.locked   = locked;
        }


        public String         getSubtitle()   { return subtitle; }
        public void           setSubtitle(String subtitle) { this.subtitle = subtitle; }
        public String         getTitle()      { return title; }
        public void           setTitle(String title) { this.title = title; }
        
        private String title;
        private String subtitle;
        private String locked;
}
