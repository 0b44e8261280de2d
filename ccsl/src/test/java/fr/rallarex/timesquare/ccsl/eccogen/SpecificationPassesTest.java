/*
 * Checks the passes one by one on small specifications. number and components run the numbering
 * and union-find passes whose maps later passes take, so each test builds the same builder on
 * every pass in turn. The analysis tests call ClockAnalysisSpecification directly and read its
 * printed tick data.
 */
package fr.rallarex.timesquare.ccsl.eccogen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.ArrayList;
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
		// Four operands give three binary unions: a with b, then c with that, then d with that,
		// and only the last takes the name u.
		simple.union("u", "a", "b", "c", "d");
		// For minus, the subtracted operands b and c are united first under a generated name, then
		// taken from a.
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
		// u is used by delayFor before union defines it, and v before intersection defines it; the
		// sorted list puts each definition before the rules that read its clock.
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
		// p and u reach a through their operands, while a, b and v end in three components even
		// though intersection v and the precedence both use a and b.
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
		// Precedence2(x p), with both clocks in x's component, is listed once under x in getRel0;
		// Precedence2(x y) spans two components and is listed under both x and y in getRel1.
		assertEquals("[[Periodic(p x)], [], []]", rules.getDefs().toString());
		assertEquals("[[Precedence2(x p)], [], []]", rules.getRel0().toString());
		assertEquals("[[Precedence2(x y)], [Precedence2(x y)], []]", rules.getRel1().toString());
		assertEquals(List.of("Union(u x y)"), rules.getNoSourcesDefs().stream().map(Object::toString).toList());
	}

	/**
	 * The tick instants that ClockAnalysisSpecification works out for each clock, as ClockData
	 * prints them: the hyperperiod, the prefix and one period. The path starts with the base clock
	 * o, which ticks at every instant.
	 */
	private static ClockAnalysisSpecification analysis(String... path) {
		return new ClockAnalysisSpecification(new ArrayList<>(List.of(path)), null);
	}

	private static String ticks(ClockAnalysisSpecification c, String clock) {
		// Everything up to the first tab is dropped and the rest trimmed, leaving the hyperperiod,
		// a tab, the prefix and the period.
		return c.data.get(clock).toString().split("\t", 2)[1].trim();
	}

	@Test
	void supAndInfOfClocksWithTwoTicksAPeriod() {
		ClockAnalysisSpecification c = analysis("o", "p0", "p1", "p2", "q", "x", "y", "s", "i");
		c.periodic("p0", "o", 3, 0, -1);
		c.periodic("p1", "o", 3, 1, -1);
		c.periodic("p2", "o", 3, 2, -1);
		c.periodic("q", "o", 2, 0, -1);
		c.union("x", "p0", "p1");
		c.union("y", "p1", "p2");
		// x ticks at 0, 1, 3, 4...; y at 1, 2, 4, 5...; q at 0, 2, 4...
		c.sup("s", "x", "y");
		c.inf("i", "x", "q");
		// sup ticks at the later of the two clocks' k-th ticks: the max of 0,1,3,4,6,7 and
		// 1,2,4,5,7,8 is 1,2,4,5,7,8, a period of 3 holding [1, 2]; inf takes the earlier of x and
		// q, giving 0,1,3,4,6,7.
		assertEquals("3\t[][1, 2]", ticks(c, "s"));
		assertEquals("3\t[][0, 1]", ticks(c, "i"));
	}

	@Test
	void periodicAndMinusKeepTheTicksThatRepeatAfterAFiniteClock() {
		ClockAnalysisSpecification c = analysis("o", "f", "m", "u", "p", "d");
		c.periodic("f", "o", 1, 0, 3);
		c.periodic("m", "o", 4, 0, -1);
		c.union("u", "f", "m");
		// u ticks at 0, 1, 2, 3, then every 4 from 4 on.
		c.periodic("p", "u", 2, 1, -1);
		c.minus("d", "m", "f");
		// Every second tick of u from its second: of 0,1,2,3,4,8,12,16 that is 1 and 3 once, then
		// 8 and 16, a period of 8 from 8; d keeps m's ticks 4, 8... since f ticks at 0.
		assertEquals("8\t[1, 3][8]", ticks(c, "p"));
		assertEquals("4\t[][4]", ticks(c, "d"));
	}

	@Test
	void aPeriodIsShortenedOnlyWhenItsTicksRepeat() {
		ClockAnalysisSpecification c = analysis("o", "a", "b", "e", "g", "u", "h", "j", "k", "l", "v");
		c.periodic("a", "o", 8, 0, -1);
		c.periodic("b", "o", 8, 1, -1);
		c.periodic("e", "o", 8, 2, -1);
		c.periodic("g", "o", 8, 5, -1);
		c.union("u", "a", "b", "e", "g");
		c.periodic("h", "o", 6, 0, -1);
		c.periodic("j", "o", 6, 1, -1);
		c.periodic("k", "o", 6, 3, -1);
		c.periodic("l", "o", 6, 4, -1);
		c.union("v", "h", "j", "k", "l");
		// u's ticks 0,1,2,5 do not repeat within 8, so the hyperperiod stays 8; v's ticks 0,1,3,4
		// are 0,1 repeated 3 later, so 6 shrinks to 3.
		assertEquals("8\t[][0, 1, 2, 5]", ticks(c, "u"));
		assertEquals("3\t[][0, 1]", ticks(c, "v"));
	}
}
