package com.renreria.bambooloop.views;

public enum MaskingLayout$ShapeType {
        OVAL (0),
        RECT (1);
        private int id;
        public final int getId() {
            return id;
        }
        MaskingLayout$ShapeType(int id) {
            this.id = id;
        }
        /**
         * Maps an attribute value to a shape; unknown ids, including -1, give null.
         */
        public static MaskingLayout$ShapeType getShapeType(int id){
            for (MaskingLayout$ShapeType value : values()) {
                if(value.id == id){
                    return value;
                }
            }
            return null;
        }
    }
