/*
 * Empty generic interface with type parameter H and no methods.
 */
package com.mitara.music.cloudservice.beanconverter;

public interface IBeanConverter<H> {
}
