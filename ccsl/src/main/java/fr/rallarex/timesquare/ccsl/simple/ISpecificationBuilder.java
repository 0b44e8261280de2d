package fr.rallarex.timesquare.ccsl.simple;

import fr.rallarex.timesquare.ccsl.ISimpleSpecification;

/**
 * Makes the calls of one specification on the given receiver; it may be built again on another.
 */
public interface ISpecificationBuilder {
	void build(ISimpleSpecification spec);
}
