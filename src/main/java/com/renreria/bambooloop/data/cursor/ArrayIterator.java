/*
 * Iterator over an array that can be rewound with reset and never removes elements.
 */
package com.renreria.bambooloop.data.cursor;

import java.util.Iterator;

public class ArrayIterator<E> implements Iterator<E>{
	private E[] array;
	private int currentIndex;
	public ArrayIterator(E[] array) {
		this.array=array;
		reset();
	}
	public void reset(){
		// -1 so the first next() returns element 0.
		currentIndex=-1;
	}
	public boolean hasNext(){
		return currentIndex<(array.length-1);
	}
	public E next(){
		currentIndex++;
		return array[currentIndex];
	}
	public void remove(){
		throw new UnsupportedOperationException();
	}
}
