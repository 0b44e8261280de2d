#ifndef LISTECONTRAINTEH
#define LISTECONTRAINTEH

// Kinds of constraint on the clocks c0, c1, c2 of one step (see core.h for their meaning).
enum {EQUI, NOT, IMPLI, UNION, INTER, MINUS, EXCLU};

typedef struct contrainte{
	int type;
	int c0;
	int c1;
	int c2;
} Contrainte;

// A growing array of constraints.
typedef struct listeC{
	Contrainte* t;
	int size;
	int max;
} ListeC;

ListeC* newListC();

// Adds a copy of c at the end of l.
void addC(ListeC* l, Contrainte c);

#endif
