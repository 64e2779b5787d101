package q5

typealias e_2 = i1.j_2
