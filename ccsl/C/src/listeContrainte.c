#include <stdlib.h>

#include "listeContrainte.h"

ListeC* newListC(){
	ListeC* l = malloc(sizeof(ListeC));
	l->size = 0;
	l->max = 8;
	l->t = malloc(l->max * sizeof(Contrainte));
	return l;
}

void addC(ListeC* l, Contrainte c){
	if(l->size == l->max){
		l->max *= 2;
		l->t = realloc(l->t, l->max * sizeof(Contrainte));
	}
	l->t[l->size] = c;
	l->size++;
}
