package fr.rallarex.timesquare.ccsl.eccogen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import fr.rallarex.timesquare.ccsl.simple.ISpecificationBuilder;

/**
 * The passes that EfficientCompileUtility runs before it writes any C.
 */
class SpecificationPassesTest {

	private static NumClockSpecification number(ISpecificationBuilder b) {
		NumClockSpecification num = new NumClockSpecification();
		b.build(num);
		return num;
	}

	private static int[] components(ISpecificationBuilder b, NumClockSpecification num) {
		UnionFindSpecification ufs = new UnionFindSpecification(num.getNameToInt(), num.getIntToName());
		b.build(ufs);
		return ufs.getResult();
	}

	@Test
	void naryExpressionsAreChainedIntoBinaryRules() {
		SimpleDefsSpecification simple = new SimpleDefsSpecification();
		simple.union("u", "a", "b", "c", "d");
		simple.minus("m", "a", "b", "c");
		assertEquals("[Union(eccogen_gen_simple_union_u1 a b), "
				+ "Union(eccogen_gen_simple_union_u2 c eccogen_gen_simple_union_u1), "
				+ "Union(u d eccogen_gen_simple_union_u2), "
				+ "Union(eccogen_gen_simple_minus_m b c), Minus(m a eccogen_gen_simple_minus_m)]",
				simple.simpleRules.toString());
		assertEquals(Set.of("eccogen_gen_simple_union_u1", "eccogen_gen_simple_union_u2",
				"eccogen_gen_simple_minus_m"), simple.generatedNames);
		assertEquals(Set.of("u", "m"), simple.baseNames);
	}

	@Test
	void rulesAreSortedAfterWhatTheyDependOn() {
		ISpecificationBuilder b = s -> {
			s.precedence("a", "b");
			s.delayFor("z", "u", 2, -1, "b");
			s.union("u", "v", "a");
			s.intersection("v", "a", "b");
			s.periodic("q", "u", 2, 0, -1);
			s.addClock("a");
			s.addClock("b");
		};
		RuleSortSpecification sort = new RuleSortSpecification(number(b).getNameToInt());
		b.build(sort);
		assertEquals("[Addclock(q), Addclock(a), Addclock(b), Inter(v a b), Union(u v a), Periodic(q u), "
				+ "Delay(z u 2 -1 b), Precedence2(a b)]", sort.getOrderedRules().toString());
	}

	@Test
	void componentsJoinDefinitionsWhoseOperandsShareOne() {
		ISpecificationBuilder b = s -> {
			s.addClock("a");
			s.addClock("b");
			s.periodic("p", "a", 2, 0, -1);
			s.union("u", "a", "p");
			s.intersection("v", "a", "b");
			s.precedence("a", "b");
		};
		NumClockSpecification num = number(b);
		int[] dCompo = components(b, num);
		int a = dCompo[num.getNameToInt().get("a")];
		assertEquals(a, dCompo[num.getNameToInt().get("p")]);
		assertEquals(a, dCompo[num.getNameToInt().get("u")]);
		assertNotEquals(a, dCompo[num.getNameToInt().get("b")]);
		assertNotEquals(a, dCompo[num.getNameToInt().get("v")]);
		assertNotEquals(dCompo[num.getNameToInt().get("b")], dCompo[num.getNameToInt().get("v")]);
	}

	@Test
	void rulesAreSpreadOverTheSourcesOfTheirComponents() {
		ISpecificationBuilder b = s -> {
			s.addClock("x");
			s.addClock("y");
			s.periodic("p", "x", 2, 1, -1);
			s.union("u", "x", "y");
			s.precedence("x", "p");
			s.precedence("x", "y");
		};
		NumClockSpecification num = number(b);
		int[] dCompo = components(b, num);
		SourceSpecification source = new SourceSpecification(num.getNameToInt(), dCompo);
		b.build(source);
		RuleSpreadSpecification rules = new RuleSpreadSpecification(num.getNameToInt(), source.getSources(), dCompo);
		b.build(rules);
		// x, y and u are sources, with rules 0, 1 and 2; p lies in x's component.
		assertArrayEquals(new int[] { 0, 1, -1, 3 }, source.getSources());
		assertEquals("[[Periodic(p x)], [], []]", rules.getDefs().toString());
		assertEquals("[[Precedence2(x p)], [], []]", rules.getRel0().toString());
		assertEquals("[[Precedence2(x y)], [Precedence2(x y)], []]", rules.getRel1().toString());
		assertEquals(List.of("Union(u x y)"), rules.getNoSourcesDefs().stream().map(Object::toString).toList());
	}
}
