/*
 * One explorer entry: remote path, display name, image path, sync flag, conflict count and owning
 * Access; the sync flag and conflict count can change after creation. Sorting puts ".." first,
 * then names ending in "/", then the rest, each group ordered by name ignoring case.
 */
package com.meldato;

import hubic.Access;

public class ItemExplorer  implements Comparable<ItemExplorer>{
        private String path;
		private String name;
        private String img;
		private Boolean sync;
        private Access acc;
        private int conflict;
        /**
         * Argument order: the path, the display name, the image.
         */
        public ItemExplorer(String path,String name, String img, Boolean sync, int conflict, Access acc){
                this.path = path;
                this.name = name;
                this.img = img;
                this.sync = sync;
                this.acc = acc;
                this.conflict = conflict;
        }
        public String getName()
        {
                return name;
        }
        
        /**
         * A count above zero shows the conflict marker in the explorer row.
         */
        public int getConflict() {
        	return conflict;
        }
        
        public String getPath()
        {
                return path;
        }
        
        public Boolean getSync()
        {
                return sync;
        }

        /**
         * Either name null throws IllegalArgumentException. E.g. "Docs/" against "a.txt" returns
         * -1, so the folder sorts first; "b/" against "A/" falls to the case-free comparison and
         * gives a positive result.
         */
        @Override
        public int compareTo(ItemExplorer o) {
                if(this.name != null && o.getName() != null)
                {
                	String nameThis = name.toLowerCase();
                	String nameOther = o.getName().toLowerCase();
                	
                	if ((nameOther.endsWith("/") && !nameThis.endsWith("/") && !name.equals("..")) || nameOther.equals("..")) // put subdir first
                		return 1;
                	if ((!nameOther.endsWith("/") && nameThis.endsWith("/")) || name.equals("..")) // put subdir first
                		return -1;
                	
                    return this.name.toLowerCase().compareTo(o.getName().toLowerCase()); 
                }
                else 
                        throw new IllegalArgumentException();
        }
		public void getPathItem() {
		}
		public String getImage() {
			return img;
		}
		public Access getAccess() {
			return acc;
		}
		public void setSync(boolean b) {
			sync = b;
		}
		public void setConflict(int i) {
			conflict = i;
			
		}
}
