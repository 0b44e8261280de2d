package fr.rallarex.timesquare.ccsl.simple;

/**
 * A treatment of a whole specification, named by its uri.
 */
public interface IUtility {
	void setParam(String key, Object value);

	void treat(String uri, ISpecificationBuilder builder);
}
