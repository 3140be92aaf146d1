-- STAND-IN for the sales app's PostgreSQL database ("Horr"), whose real schema can't be had.
-- Only the quoted tables and columns that the integrator's SQL reads and writes, spelled as the
-- code spells them, with plain types that take the values the code writes. No keys: the code
-- upserts with UPDATE ... RETURNING, then INSERT ... WHERE NOT EXISTS.
-- Loaded by stubs/start-databases.sh.
CREATE TABLE "Grade" ("codGrade" integer, "desGrade" varchar);
CREATE TABLE "GradeTamanho" ("codGrade" integer, "codTamanho" integer, "descricaoTamanho" varchar);
CREATE TABLE "GrupoProduto" ("codGrupoProduto" varchar, "descricao" varchar);
CREATE TABLE "DetalheItem" ("codDetalheItem" integer, "desDetalheItem" varchar);
CREATE TABLE "TipoPagamento" ("codTipoPagamento" integer, "descricao" varchar);
CREATE TABLE "Transportadora" ("codTransportadora" integer, "xTipo" varchar, "descricao" varchar);
CREATE TABLE "Associacao" ("codAssociacao" integer, "descricao" varchar);
CREATE TABLE "Atividade" ("codAtividade" integer, "descricao" varchar);
CREATE TABLE "Categoria" ("codCategoria" integer, "descricao" varchar);
CREATE TABLE "CondicaoPagamento" ("codCondicaoPagamento" integer, "descricao" varchar, "qtdParcelas" integer);
CREATE TABLE "Embalagem" ("codEmbalagem" integer, "cubagem" numeric, "desEmbalagem" varchar);
CREATE TABLE "Cidade" ("nomCidade" varchar, "nomPais" varchar, "codIBGE" varchar, "uf" varchar);
CREATE TABLE "Empresa" ("codEmpresa" integer, "razaoSocial" varchar, "nomeFantasia" varchar, "xTipoPessoa" varchar,
    "CNPJ" varchar, "IE" varchar, "logradouro" varchar, "numero" varchar, "bairro" varchar, "cidade" varchar,
    "cep" varchar, "UF" varchar, "email" varchar, "web" varchar, "fone" varchar);
CREATE TABLE "Cliente" ("codCliente" integer, "razaoSocial" varchar, "nomeFantasia" varchar, "xTipoPessoa" varchar,
    "xNovo" varchar, "CNPJ" varchar, "IE" varchar, "codCondicaoPagamento" integer, "codAtividade" integer,
    "codAssociacao" integer, "codCategoria" integer, "codTransportadora" integer, "codTipoPagamento" integer,
    "codPeriodicidade" integer, "codTabelaPreco" integer);
CREATE TABLE "ClienteEndereco" ("codCliente" integer, "seq" integer, "xTipo" varchar, "razaoSocialEndereco" varchar,
    "CNPJEndereco" varchar, "IEEndereco" varchar, "logradouro" varchar, "numero" varchar, "bairro" varchar,
    "cidade" varchar, "cep" varchar, "UF" varchar, "fone" varchar, "fax" varchar);
CREATE TABLE "ClienteEmail" ("codCliente" integer, "email" varchar, "seq" integer, "xTipo" varchar);
CREATE TABLE "ClienteObservacao" ("codCliente" integer, "codObservacao" integer, "descricao" varchar);
CREATE TABLE "Representante" ("codRepresentante" integer, "nome" varchar, "senha" varchar, "eMail" varchar,
    "login" varchar, "codClone" integer, "datValidade" varchar, "xTipo" varchar, "xRecebeDadosClone" varchar,
    "codSupervisorClone" integer, "codTabelaPreco" integer);
CREATE TABLE "RepresentanteCliente" ("codRepresentante" integer, "codCliente" integer);
CREATE TABLE "TabelaPreco" ("codTabelaPreco" integer, "xTipoAlteracaoPreco" varchar, "valPedMinCIF" numeric,
    "valPedMinFOB" numeric, "descricao" varchar);
CREATE TABLE "TabelaPrecoCliente" ("codTabelaPreco" integer, "codCliente" integer);
CREATE TABLE "TabelaPrecoRepresentante" ("codTabelaPreco" integer, "codRepresentante" integer);
CREATE TABLE "TabelaPrecoReferencia" ("codTabelaPreco" integer, "codProduto" integer, "codReferencia" varchar,
    "codUnidade" varchar, "preco" numeric, "perDescontoMaximo" numeric, "perComissao" numeric);
CREATE TABLE "DescontoProduto" ("codProduto" integer, "codTabelaPreco" integer, "datInicio" date, "datFim" date,
    "perDesconto" numeric, "codCliente" integer, "qtdMinima" numeric, "codReferencia" varchar,
    "perDescontoPromocao" numeric, "codAtividade" integer, "preco" numeric, "perAcrescimo" numeric,
    "xTipoRegistro" varchar);
CREATE TABLE "Referencia" ("codReferencia" varchar, "desReferencia" varchar, "codUnidade" varchar, "codGrupo" varchar,
    "descritivo" varchar, "xAtivo" varchar);
CREATE TABLE "ReferenciaProduto" ("codProduto" integer, "codReferencia" varchar, "codCor" integer, "codTamanho" integer,
    "codGrade" integer, "xAtivo" varchar, "xPromocional" varchar, "fatorMultiVenda" numeric, "datEntregaMin" date,
    "descritivo" varchar);
CREATE TABLE "ReferenciaProdutoEmbalagem" ("codReferencia" varchar, "codProduto" integer, "codEmbalagem" integer,
    "fatorMultiVenda" numeric, "taxaDescAcres" numeric);
CREATE TABLE "TituloReceber" ("codEmpresa" integer, "numTitulo" integer, "serie" varchar, "sequencia" integer,
    "codRepresentante" integer, "codCliente" integer, "datEmissao" date, "datVencto" date, "valTitulo" numeric,
    "situacao" varchar, "xTipo" varchar, "observacao" varchar);
CREATE TABLE "PedidoVenda" ("numPedido" integer, "codRepresentante" integer, "codCliente" integer, "datEmissao" date,
    "datEntrega" date, "codCondPagamento" integer, "codTipoPagamento" integer, "obsPedido" varchar,
    "valPedido" numeric, "valDesconto" numeric, "perDesconto1" numeric, "perFrete" numeric, "perComissao" numeric,
    "xTipoFrete" varchar, "vlrFrete" numeric, "situacao" varchar, "numPedidoERP" integer);
